/*
 * Turns status reports that a device sends over Bluetooth into fields of the shared
 * DevicePropertyLocal singleton, and builds outgoing password payloads. Received chunks are first
 * concatenated. The encrypted route decrypts them with the device MAC into a JSON object whose
 * "data" map holds each point's value. The plain route walks the bytes as a run of point records,
 * each starting with a two-byte point number. Both routes decode the same point numbers, reuse the
 * helpers for the mode block, oil level and gear lists, and run under one static lock so two
 * reports never interleave their writes. The encode methods go the other way and assemble password
 * bytes from a string.
 */
package com.VALREVIO.ChengHao.Other;

import android.util.Log;

import com.VALREVIO.ChengHao.Device.Data.gw.Battery;
import com.VALREVIO.ChengHao.Device.Data.gw.CountDownModel;
import com.VALREVIO.ChengHao.Device.Data.gw.CustomizeGearModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DP;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.Fan;
import com.VALREVIO.ChengHao.Device.Data.gw.FixedGear;
import com.VALREVIO.ChengHao.Device.Data.gw.GearMode;
import com.VALREVIO.ChengHao.Device.Data.gw.LevelMode;
import com.VALREVIO.ChengHao.Device.Data.gw.Light;
import com.VALREVIO.ChengHao.Device.Data.gw.Mode;
import com.VALREVIO.ChengHao.Device.Data.gw.OilRemaining;
import com.VALREVIO.ChengHao.Device.Data.gw.QuickFragranceModel;
import com.VALREVIO.ChengHao.Device.Data.gw.Task;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static and the class keeps no state of its own apart from the lock; the two
 * parse entry points write what they decode into DevicePropertyLocal.getInstance().
 */
public class BluetoothDataParser {
    /**
     * Log tag shared by every log line written from this class.
     */
    private static final String TAG= "Scent";
    /**
     * Monitor taken by both parse entry points and by the byte walker. Java monitors are
     * reentrant, so the walker can lock it again while its caller already holds it.
     */
    private static final Object lock = new Object();

    /**
     * 解析加密的蓝牙数据，以设备MAC解密后按数据点写入 DevicePropertyLocal
     * @param byteArrays
     */
    public static void parseEncryptDeviceLocal(List<byte[]> byteArrays) {
        // Holding the lock over merge, decrypt, apply and the final dump means no other parse call
        // can change the singleton between this report's writes and its logged snapshot.
        synchronized (lock) {
            // 合并List<byte[]>为一个完整的byte[]数组
            byte[] fullData = mergeByteArrays(byteArrays);
            Log.d(TAG,"parseEncryptDeviceLocal data:"+HexConver.bytesToString(fullData));
            try {
                // The key is the MAC already stored in the singleton, so that MAC has to be set
                // before an encrypted report is parsed. A decryption failure is caught below;
                // failures inside single points are already caught in handleDataPoint, and points
                // applied before any failure stay applied.
                JSONObject object = HexConver.dataDecrypt(fullData, DevicePropertyLocal.getInstance().getMac());
                Log.d(TAG,"parseEncryptDeviceLocal jsonData: "+object.toJSONString());
                handleDataPoint(object);
            } catch (Exception e) {
                Log.e(TAG,"parseEncryptDeviceLocal Error: "+e.getLocalizedMessage());
            }
            // 转换为 JSON 字符串
            String jsonString = JSONObject.toJSONString(DevicePropertyLocal.getInstance());
            // The snapshot is logged even when decryption failed, showing the state as earlier
            // reports left it.
            Log.d(TAG,"parseEncryptDeviceLocal deviceProperty:"+jsonString);
        }
    }

    /**
     * 解析解密后的JSON数据点
     *
     * @param object
     */
    private static void handleDataPoint(JSONObject object) {
        // Points are read only from the "data" member, so a reply without it changes nothing. Each
        // key has its own try/catch, which means one malformed point is logged and skipped while
        // the others are still applied. Keys not listed below are ignored.
        JSONObject data = object.getJSONObject("data");
        if (data != null) {
            for (String key : data.keySet()) {
                switch (key) {
                    case "1":
                        // 开关
                        try {
                            // The value is expected as an integer, and 1 means on while any other
                            // number means off. A value of another type raises ClassCastException,
                            // which the catch logs.
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                Integer value = (Integer) dp.getValue();
                                DevicePropertyLocal.getInstance().setOn(value == 1);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "2":
                        // 风扇
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                String value = (String) dp.getValue();
                                // The value is a hex string whose first three byte pairs are the
                                // speed and the two intervals. For example "0A0514" gives speed
                                // 10, then 5 and 20. A string shorter than six characters throws,
                                // and the fan is left as before.
                                int windSpeed = Integer.parseInt(value.substring(0, 2), 16);
                                int windLessInterval = Integer.parseInt(value.substring(2, 4), 16);
                                int windFullInterval = Integer.parseInt(value.substring(4, 6), 16);
                                DevicePropertyLocal.getInstance().setFan(new Fan(windSpeed, windLessInterval, windFullInterval));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "3":
                        // 锁
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                Integer value = (Integer) dp.getValue();
                                // Receiving this point at all marks the device as lock-capable;
                                // only the value decides whether it is locked.
                                DevicePropertyLocal.getInstance().setSupportLock(true);
                                DevicePropertyLocal.getInstance().setLock(value == 1);
                                Log.d(TAG, "isLock:" + DevicePropertyLocal.getInstance().isLock());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "4":
                        // 模式
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                // pointBytes holds only the mode payload, so offsets here start at
                                // 0. Byte 1 selects the mode, byte 3 counts the interval tasks,
                                // and the tasks follow from byte 4 in seven-byte blocks.
                                byte[] pointBytes = HexConver.hexStringToByteArray((String) dp.getValue());
                                // modeNum 确定 mode
                                int modeNum = getFirstByteAsDecimal(pointBytes, 1);
                                Mode mode;
                                switch (modeNum) {
                                    case 0:
                                        mode = Mode.INTERVAL;
                                        break;
                                    case 1: {
                                        // Mode 1 is shown as count-down only when the three bytes
                                        // that start one byte after the last task block pass
                                        // DataUtil.isCountDown; otherwise it falls back to NONE.
                                        // With two tasks the start is 2*7 + 4 + 1 = 19.
                                        int countDownTaskStartIndex = getFirstByteAsDecimal(pointBytes, 3) * 7 + 4 + 1;
                                        mode = DataUtil.isCountDown(Arrays.copyOfRange(pointBytes, countDownTaskStartIndex, countDownTaskStartIndex + 3))
                                                ? Mode.COUNT_DOWN : Mode.NONE;
                                        break;
                                    }
                                    case 2:
                                        mode = Mode.QUICK_FRAGRANCE;
                                        break;
                                    default:
                                        mode = Mode.NONE;
                                        break;
                                }
                                // 间隔
                                int intervalTaskCount = getFirstByteAsDecimal(pointBytes, 3);
                                // With no tasks an empty list is stored. Otherwise
                                // handleIntervalMode reads the count at byte 3 again and decodes
                                // that many blocks.
                                ArrayList<Task> intervalTasks = intervalTaskCount == 0 ? new ArrayList<>(7)
                                        : handleIntervalMode(pointBytes, 3);
                                // 倒计时
                                int countDownTaskStartIndex = 4 + intervalTaskCount * 7 + 1;
                                // The count-down block is decoded whatever mode was selected;
                                // handleCountDown returns a default model when the bytes are not
                                // accepted as a count-down. With zero tasks the block starts at
                                // byte 5.
                                CountDownModel countDownTask = handleCountDown(Arrays.copyOfRange(pointBytes, countDownTaskStartIndex, countDownTaskStartIndex + 3));
                                // 档位模式：0为自定义，其余为固定档位值
                                int gearValue = getFirstByteAsDecimal(pointBytes, countDownTaskStartIndex + 2);
                                LevelMode levelMode;
                                if (gearValue == 0) {
                                    levelMode = LevelMode.CustomizeGear;
                                } else {
                                    levelMode = LevelMode.FixedGear;
                                }
                                // The customised case stores a default FixedGear, which replaces
                                // any gear number stored earlier.
                                FixedGear manualGear = levelMode == LevelMode.FixedGear ? new FixedGear(gearValue)
                                        : new FixedGear();
                                // 速展
                                int quickStart = countDownTaskStartIndex + 4;
                                // The quick-fragrance block starts four bytes after the count-down
                                // start, so with zero tasks it is bytes 9 to 11. A payload that
                                // ends inside the block is padded with zeros by Arrays.copyOfRange
                                // instead of failing.
                                QuickFragranceModel quickFragrance = handleQuickMode(Arrays.copyOfRange(pointBytes, quickStart, quickStart + 3));
                                // Every field is decoded before any is written, so an exception in
                                // the decoding above leaves the stored mode, tasks, count-down,
                                // gears and power unchanged.
                                DevicePropertyLocal.getInstance().setMode(mode);
                                DevicePropertyLocal.getInstance().setLevelMode(levelMode);
                                DevicePropertyLocal.getInstance().setTasks(intervalTasks);
                                DevicePropertyLocal.getInstance().setCountDown(countDownTask);
                                DevicePropertyLocal.getInstance().setManualGear(manualGear);
                                DevicePropertyLocal.getInstance().setQuickFragrance(quickFragrance);
                                // Power is copied from the quick-fragrance model, so it follows
                                // that block whatever mode was selected.
                                DevicePropertyLocal.getInstance().setPower(quickFragrance.getPower());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "5":
                        // 版本号
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                String version = (String) dp.getValue();
                                // 找到第一个空格字符的位置
                                int spaceIndex = version.indexOf(' ');
                                // The version text has two parts split at the first space: "1.2
                                // 3.4" gives pcb "1.2" and mcu "3.4". Without a space neither
                                // field changes.
                                if (spaceIndex != -1) {
                                    String pcbVersion = version.substring(0, spaceIndex);
                                    String mcuVersion = version.substring(spaceIndex + 1);
                                    Log.d(TAG, "pcbVersion: " + pcbVersion);
                                    Log.d(TAG, "mcuVersion: " + mcuVersion);
                                    DevicePropertyLocal.getInstance().setPcbVersion(pcbVersion);
                                    DevicePropertyLocal.getInstance().setMcuVersion(mcuVersion);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "6":
                        // 设备名称
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                String name = (String) dp.getValue();
                                // Leading and trailing whitespace is trimmed before the name is
                                // stored; the log line shows the raw value.
                                DevicePropertyLocal.getInstance().setName(name.trim());
                                Log.d(TAG, "name: " + name);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "8":
                        // 精油
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                // The hex string is turned into bytes and decoded by parseOil,
                                // which picks the calculated or the real-time layout from the
                                // first byte.
                                OilRemaining model = parseOil(HexConver.hexStringToByteArray((String) dp.getValue()));
                                Log.d(TAG, "oil: " + model.remainingPercent);
                                DevicePropertyLocal.getInstance().setOil(model);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "11":
                        // 灯
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                // Only the second byte of the hex string is read, so "0001" turns
                                // the light on and any other value turns it off. The first
                                // constructor argument is always true here.
                                int lightValue = Integer.parseInt(((String) dp.getValue()).substring(2, 4), 16);
                                DevicePropertyLocal.getInstance().setLight(new Light(true, lightValue == 1));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "12":
                        // 电池
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                byte[] pointBytes = HexConver.hexStringToByteArray((String) dp.getValue());
                                // The first byte is the level and the second the state, both read
                                // unsigned. Fewer than two bytes throws, and the battery is left
                                // as before.
                                int level = pointBytes[0] & 0xFF;
                                int state = pointBytes[1] & 0xFF;
                                Battery battery = new Battery(true, level, state);
                                DevicePropertyLocal.getInstance().setBattery(battery);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "13":
                        // 密码
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                // Only the low eight bits of the integer are kept. The correctness
                                // flag compares that single byte with the fixed signed value -95,
                                // and its text from HexConver.bytesToString is stored as the
                                // password.
                                byte[] pointBytes = {(byte) (((Integer) dp.getValue()) & 0xFF)};
                                DevicePropertyLocal.getInstance().setPasswordCorrect(pointBytes[0] == -95);
                                String password = HexConver.bytesToString(pointBytes);
                                Log.i(TAG, "handleDataPoint password:" + password);
                                DevicePropertyLocal.getInstance().setPassword(password);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "14":
                        // 固定档位
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                // The payload goes to the same parser the byte walker uses, so
                                // both routes store the same list for the same bytes.
                                List<GearMode> fixedGears = parseFixedGearModel(HexConver.hexStringToByteArray((String) dp.getValue()));
                                DevicePropertyLocal.getInstance().setFixedGear(fixedGears);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    case "15":
                        // 自定义档位
                        try {
                            DP dp = data.getObject(key, DP.class);
                            if (dp != null) {
                                // As with point 14, the customised-gear payload goes through the
                                // shared parser, which returns a default model when there are
                                // fewer than six bytes.
                                CustomizeGearModel customizeGear = parseCustomizeGearModel(HexConver.hexStringToByteArray((String) dp.getValue()));
                                DevicePropertyLocal.getInstance().setCustomizeGear(customizeGear);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "handleDataPoint dpKey: " + key);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 解析未加密的蓝牙数据，按数据点写入 DevicePropertyLocal
     * @param byteArrays
     */
    public static void parseToDeviceLocal(List<byte[]> byteArrays) {
        // Same flow as the encrypted route but without decryption: the merged bytes go straight to
        // the byte walker. Any exception it throws, such as a wrong type byte or a read past the
        // end, is logged here, and points applied before it stay applied.
        synchronized (lock) {
            // 合并List<byte[]>为一个完整的byte[]数组
            byte[] fullData = mergeByteArrays(byteArrays);
            Log.d(TAG,"parseToDeviceLocal data:"+HexConver.bytesToString(fullData));
            try {
                handleDataPoint(fullData);
            } catch (Exception e) {
                Log.e(TAG,"parseToDeviceLocal Error: "+e.getLocalizedMessage());
            }
            // 转换为 JSON 字符串
            String jsonString = JSONObject.toJSONString(DevicePropertyLocal.getInstance());
            Log.d(TAG,"parseToDeviceLocal deviceProperty:"+jsonString);
        }
    }

    /**
     * 按字节解析数据点
     *
     * @param fullData
     */
    private static void handleDataPoint(byte[] fullData) {
        // Locks the same monitor again. When the caller is parseToDeviceLocal the lock is already
        // held, and Java lets the same thread enter again.
        synchronized (lock) {
            // 遍历的数据索引，跳过包头的两个字节
            int currentIndex = 2;
            // currentIndex must point at the next record's two-byte point number on each pass.
            // Each branch has to leave it just past its own record, otherwise the bytes that
            // follow are read as a point number.
            while (currentIndex < fullData.length) {
                // 获取数据点编号
                int point = getFirstTwoBytesAsDecimal(fullData,currentIndex);
                // A number above 30 ends the walk without an exception and keeps what was already
                // applied. Numbers 0 and 16 to 30 match no branch below, so only their two number
                // bytes are consumed.
                if (point > 30) {
                    // 非预期数据点，停止解析
                    Log.e(TAG, "handleDataPoint error currentPoint:" + point);
                    Log.e(TAG, "handleDataPoint error currentIndex:" + currentIndex);
                    Log.e(TAG, "handleDataPoint error currentByte:" + HexConver.bytesToString(new byte[]{fullData[currentIndex]}));
                    return;
                }
                currentIndex += 2;
                Log.d(TAG, "handleDataPoint currentPoint:" + point);
                if(point==1){
                    //开关
                    int dataBit = fullData[currentIndex + 1] & 0xFF;
                    DevicePropertyLocal.getInstance().setOn(dataBit == 1);
                    currentIndex += 2;
                }else if(point==2){
                    //风扇
                    int windSpeed = fullData[currentIndex + 3] & 0xFF;
                    int windLessInterval = fullData[currentIndex + 4] & 0xFF;
                    int windFullInterval = fullData[currentIndex + 5] & 0xFF;
                    DevicePropertyLocal.getInstance().setFan(new Fan(windSpeed, windLessInterval, windFullInterval));
                    currentIndex += 1;
                    int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
                    currentIndex += 2;
                    currentIndex += length;
                }else if(point==3){
                    //锁
                    DevicePropertyLocal.getInstance().setSupportLock(true);
                    // The lock record is two bytes like the switch record, and the second byte is
                    // the lock value.
                    int lockIndex = currentIndex + 1;
                    int dataBit = fullData[lockIndex] & 0xFF;
                    Log.d(TAG, "lockByte:" + HexConver.bytesToString(new byte[]{fullData[lockIndex]}));
                    DevicePropertyLocal.getInstance().setLock(dataBit == 1);
                    Log.d(TAG, "isLock:" + DevicePropertyLocal.getInstance().isLock());
                    currentIndex += 2;
                }else if(point==4){
                    //模式
                    int dataType = getFirstByteAsDecimal(fullData, currentIndex);
                    currentIndex+=1;
                    if (dataType != Integer.parseInt("AF",16)) {
                        throw new IllegalArgumentException("模式数据点 dataType != AF");
                    }
                    int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
                    currentIndex += 2;
                    // modeNum 确定 mode
                    int modeNum = getFirstByteAsDecimal(fullData, currentIndex + 1);
                    Mode mode;
                    switch (modeNum) {
                        case 0:
                            mode = Mode.INTERVAL;
                            break;
                        case 1: {
                            // With the payload at index 10 and one task, the count-down bytes
                            // begin at 1*7 + 10 + 4 + 1 = 22.
                            int countDownTaskStartIndex = getFirstByteAsDecimal(fullData, currentIndex + 3) * 7 + currentIndex + 4 + 1;
                            mode = DataUtil.isCountDown(Arrays.copyOfRange(fullData, countDownTaskStartIndex, countDownTaskStartIndex + 3))
                                    ? Mode.COUNT_DOWN : Mode.NONE;
                            break;
                        }
                        case 2:
                            mode = Mode.QUICK_FRAGRANCE;
                            break;
                        default:
                            mode = Mode.NONE;
                            break;
                    }
                    // 间隔
                    int intervalIndex = currentIndex + 3;
                    int intervalTaskCount = getFirstByteAsDecimal(fullData, intervalIndex);
                    ArrayList<Task> intervalTasks = intervalTaskCount == 0 ? new ArrayList<>(7)
                            : handleIntervalMode(fullData, intervalIndex);
                    // 倒计时
                    int countDownTaskStartIndex = currentIndex + 4 + intervalTaskCount * 7 + 1;
                    // One byte after the last task is stepped over before the count-down block
                    // begins.
                    CountDownModel countDownTask = handleCountDown(Arrays.copyOfRange(fullData, countDownTaskStartIndex, countDownTaskStartIndex + 3));
                    // 档位模式：0为自定义，其余为固定档位值
                    int gearValue = getFirstByteAsDecimal(fullData, countDownTaskStartIndex + 2);
                    LevelMode levelMode;
                    if (gearValue == 0) {
                        levelMode = LevelMode.CustomizeGear;
                    } else {
                        levelMode = LevelMode.FixedGear;
                    }
                    FixedGear manualGear = levelMode == LevelMode.FixedGear ? new FixedGear(gearValue)
                            : new FixedGear();
                    // 速展
                    int quickStart = countDownTaskStartIndex + 4;
                    QuickFragranceModel quickFragrance = handleQuickMode(Arrays.copyOfRange(fullData, quickStart, quickStart + 3));
                    DevicePropertyLocal.getInstance().setMode(mode);
                    DevicePropertyLocal.getInstance().setLevelMode(levelMode);
                    DevicePropertyLocal.getInstance().setTasks(intervalTasks);
                    DevicePropertyLocal.getInstance().setCountDown(countDownTask);
                    DevicePropertyLocal.getInstance().setManualGear(manualGear);
                    DevicePropertyLocal.getInstance().setQuickFragrance(quickFragrance);
                    DevicePropertyLocal.getInstance().setPower(quickFragrance.getPower());
                    // The jump uses the declared length, not the bytes actually read, so payload
                    // bytes past the quick-fragrance block are skipped without being decoded.
                    currentIndex += length;
                } else if (point == 5) {
                    // 版本号数据点
                    Log.d(TAG, "currentIndex" + currentIndex);
                    Log.d(TAG, "currentPoint" + point);
                    // The version record must carry type BF, and its payload is ASCII text split
                    // at the first space.
                    int dataType = getFirstByteAsDecimal(fullData, currentIndex);
                    currentIndex+=1;
                    if (dataType != Integer.parseInt("BF",16)) {
                        throw new IllegalArgumentException("当前时间数据点 dataType!= AF");
                    }
                    int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
                    currentIndex += 2;
                    int endIndex = length + currentIndex;
                    // 获取数据区域的字节
                    byte[] pointBytes = Arrays.copyOfRange(fullData, currentIndex, endIndex);
                    String version = new String(pointBytes, StandardCharsets.US_ASCII);
                    // 找到第一个空格字符的位置
                    int spaceIndex = version.indexOf(' ');
                    // When there is no space, the record is still skipped whole, so the walk stays
                    // aligned with the next point number.
                    if (spaceIndex == -1) {
                        currentIndex = endIndex;
                        continue;
                    }
                    String pcbVersion = version.substring(0, spaceIndex);
                    String mcuVersion = version.substring(spaceIndex + 1);
                    Log.d(TAG, "pcbVersion: " +pcbVersion);
                    Log.d(TAG, "mcuVersion: " +mcuVersion);
                    DevicePropertyLocal.getInstance().setPcbVersion(pcbVersion);
                    DevicePropertyLocal.getInstance().setMcuVersion(mcuVersion);
                    currentIndex = endIndex;
                } else if (point == 6) {
                    // 设备名称数据点
                    Log.d(TAG, "currentIndex:" + currentIndex);
                    Log.d(TAG, "currentPoint:" + point);
                    // The name record also needs type BF, then a two-byte length.
                    int dataType = getFirstByteAsDecimal(fullData, currentIndex);
                    currentIndex+=1;
                    if (dataType != Integer.parseInt("BF",16)) {
                        throw new IllegalArgumentException("当前时间数据点 dataType!= BF");
                    }
                    int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
                    currentIndex += 2;
                    int endIndex = length + currentIndex;
                    // 获取数据区域的字节
                    byte[] pointBytes = Arrays.copyOfRange(fullData, currentIndex, endIndex);
                    Log.d(TAG, "verData: " +HexConver.bytesToString(pointBytes));

                    // 名称最多取16个字节
                    if(pointBytes.length>=16){
                        pointBytes = Arrays.copyOfRange(pointBytes,0,16);
                    }
                    Log.d(TAG, "nameArray: " +HexConver.bytesToString(pointBytes));

                    // 去掉末尾的0x00
                    byte[] nameData = HexConver.trimTrailingZeros(pointBytes);
                    Log.d(TAG, "nameData: " + HexConver.bytesToString(nameData));

                    // The bytes are read as ASCII, then trim() drops leading and trailing spaces
                    // and control characters.
                    String name = new String(nameData, StandardCharsets.US_ASCII);
                    DevicePropertyLocal.getInstance().setName(name.trim());
                    Log.d(TAG, "name: " +name.trim());

                    currentIndex = endIndex;
                } else if(point==7){
                    // Point 7 is not decoded: skipDataPoint checks that its type byte is AF and
                    // jumps past the payload.
                    currentIndex = skipDataPoint(fullData, currentIndex, Integer.parseInt("AF",16));
                }else if(point==8){
                    //精油
                    currentIndex += 1;
                    int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
                    int dataStartIndex = currentIndex + 2;
                    int endIndex = length + dataStartIndex;
                    byte[] pointBytes = Arrays.copyOfRange(fullData, dataStartIndex, endIndex);
                    Log.d(TAG, "oilData: " +HexConver.bytesToString(pointBytes));
                    OilRemaining model = parseOil(pointBytes);
                    Log.d(TAG, "oil: " +model.remainingPercent);
                    DevicePropertyLocal.getInstance().setOil(model);
                    currentIndex = endIndex;
                }else if(point==9 || point==10){
                    // Points 9 and 10 are skipped the same way as point 7.
                    currentIndex = skipDataPoint(fullData, currentIndex, Integer.parseInt("AF",16));
                }else if(point==11){
                    //灯
                    Log.d(TAG, "currentIndex" + currentIndex);
                    Log.d(TAG, "currentPoint" + point);
                    // The light record needs type AF and a length, and the value is the second
                    // payload byte, where 1 means on.
                    int dataType = getFirstByteAsDecimal(fullData, currentIndex);
                    currentIndex+=1;
                    if (dataType != Integer.parseInt("AF",16)) {
                        throw new IllegalArgumentException("当前时间数据点 dataType!= AF");
                    }
                    int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
                    currentIndex += 2;
                    byte[] pointBytes = Arrays.copyOfRange(fullData, currentIndex+1, currentIndex + 2);
                    DevicePropertyLocal.getInstance().setLight(new Light(true, pointBytes[0] == 1));
                    currentIndex+=length;
                }else if(point==12){
                    //电池
                    currentIndex += 1;
                    int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
                    int dataStartIndex = currentIndex + 2;
                    int level = fullData[dataStartIndex] & 0xFF;
                    int state = fullData[dataStartIndex + 1] & 0xFF;
                    Battery battery = new Battery(true, level, state);
                    currentIndex = dataStartIndex + length;
                    DevicePropertyLocal.getInstance().setBattery(battery);
                }else if(point==13){
                    //密码
                    int passwordIndex = currentIndex + 1;
                    currentIndex += 2;
                    byte[] pointBytes = Arrays.copyOfRange(fullData, passwordIndex, currentIndex);
                    DevicePropertyLocal.getInstance().setPasswordCorrect(pointBytes[0] == -95);
                    String password = HexConver.bytesToString(pointBytes);
                    Log.i(TAG, "password:" + password);
                    DevicePropertyLocal.getInstance().setPassword(password);
                } else if (point==14){
                    //固定档位
                    int dataType = getFirstByteAsDecimal(fullData, currentIndex);
                    currentIndex+=1;
                    if (dataType != Integer.parseInt("AF",16)) {
                        throw new IllegalArgumentException("当前时间数据点 dataType != AF");
                    }
                    // 获取数据长度
                    int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
                    currentIndex += 2;
                    int endIndex = length + currentIndex;
                    // 获取数据区域的字节
                    byte[] pointBytes = Arrays.copyOfRange(fullData, currentIndex, endIndex);
                    // 数据解析操作
                    List<GearMode> fixedGears = parseFixedGearModel(pointBytes);
                    DevicePropertyLocal.getInstance().setFixedGear(fixedGears);
                    currentIndex = endIndex;
                } else if (point==15){
                    //自定义档位
                    int dataType = getFirstByteAsDecimal(fullData, currentIndex);
                    currentIndex+=1;
                    if (dataType != Integer.parseInt("AF",16)) {
                        throw new IllegalArgumentException("当前时间数据点 dataType != AF");
                    }
                    // 获取数据长度
                    int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
                    currentIndex += 2;
                    int endIndex = length + currentIndex;
                    // 获取数据区域的字节
                    byte[] pointBytes = Arrays.copyOfRange(fullData, currentIndex, endIndex);
                    // 数据解析操作
                    CustomizeGearModel customizeGear = parseCustomizeGearModel(pointBytes);
                    DevicePropertyLocal.getInstance().setCustomizeGear(customizeGear);
                    currentIndex = endIndex;
                }
            }
        }
        // This dump sits outside the inner synchronized block, but when called from
        // parseToDeviceLocal it still runs inside the outer one. The early return for a point
        // number above 30 skips it.
        Log.d(TAG, "handleDataPoint DevicePropertyLocal: "+JSONObject.toJSONString(DevicePropertyLocal.getInstance()));
    }

    /**
     * 解析固定档位的数据字节数组并返回固定档位的值列表。如果输入的字节数组都是0，表示没有数据，返回空的列表。
     *
     * @param data
     * @return
     */
    public static List<GearMode> parseFixedGearModel(byte[] data) {
        // 检查传递进来的字节数组是否为空或长度为0
        if (data == null || data.length == 0) {
            // 返回一个空的列表，表示没有数据
            return new ArrayList<>();
        }

        // 读取指定数量的档位，数量为data字节数组中第一个字节的值
        int count = data[0] & 0xFF;

        // 计算每个GearMode对象需要占用的字节数
        int bytesPerGear = 4;

        // 计算整个字节数组所需的总长度
        int requiredLength = 1 + (count * bytesPerGear);

        // 检查字节数组的实际长度是否少于期望的长度
        if (data.length < requiredLength) {
            // 打印错误消息
            Log.d(TAG, "Invalid byte array length: expected at least " + requiredLength + ", got " + data.length);

            // 返回一个空的列表，表示数据不足
            return new ArrayList<>();
        }

        // 创建一个用于存储结果的GearMode列表
        List<GearMode> results = new ArrayList<>();

        // 遍历指定数量的档位
        for (int i = 0; i < count; i++) {
            // 计算当前档位在字节数组中的起始位置
            int start = 1 + i * 4;

            // 检查当前位置是否越界
            if (start + 4 > data.length) {
                // 打印警告消息
                Log.d(TAG, "Warning: Skipping invalid chunk at index " + i + " (start=" + start + ")");
                continue;
            }

            // Each gear is four bytes after the count byte: two big-endian 16-bit speeds. For
            // example 02 000A 0014 001E 0028 gives (10, 20) and (30, 40). Bytes past 1 + count*4
            // are ignored.
            try {
                // 解析第一个速度值
                int speed1 = ((data[start] & 0xFF) << 8) | (data[start + 1] & 0xFF);

                // 解析第二个速度值
                int speed2 = ((data[start + 2] & 0xFF) << 8) | (data[start + 3] & 0xFF);

                // 将解析的速度值添加到结果列表中
                results.add(new GearMode(speed1, speed2));
            } catch (Exception e) {
                // 打印错误消息
                Log.d(TAG, "Error parsing chunk at index " + i + ": " + e.getMessage());
            }
        }

        // 返回包含所有档位信息的列表
        return results;
    }

    /**
     * 解析自定义档位的数据字节数数组
     *
     * @param b
     * @return
     */
    public static CustomizeGearModel parseCustomizeGearModel(byte[] b) {
        // 检查传递进来的字节数组是否为空或长度为0
        if (b == null || b.length == 0) {
            // 返回一个空的CustomizeGearModel对象，表示没有数据
            return new CustomizeGearModel();
        }
        // 检查字节数组的实际长度是否少于期望的长度
        if (b.length < 6) {
            // Fewer than six bytes, like empty input, gives a default model instead of an error.
            Log.d(TAG, "Invalid byte array: expected at least 6 bytes, got " + b.length);
            return new CustomizeGearModel();
        }
        // 提取各个字段的值
        int time1 = getFirstTwoBytesAsDecimal(b, 0);
        int gear1 = getFirstTwoBytesAsDecimal(b, 2);
        int time2 = getFirstTwoBytesAsDecimal(b, 4);
        // The fields are big-endian 16-bit pairs that alternate time and gear. The first three are
        // required, and the rest stay 0 when the array ends early: a ten-byte array sets time3 but
        // leaves gear3 at 0.
        int gear2 = 0;
        int time3 = 0;
        int gear3 = 0;
        // 字节数组足够长时，依次提取后续字段，否则为0
        if (b.length >= 8) {
            gear2 = getFirstTwoBytesAsDecimal(b, 6);
        }
        if (b.length >= 10) {
            time3 = getFirstTwoBytesAsDecimal(b, 8);
        }
        if (b.length >= 12) {
            gear3 = getFirstTwoBytesAsDecimal(b, 10);
        }
        // 返回包含所有档位信息的CustomizeGearModel对象
        return new CustomizeGearModel(time1, gear1, time2, gear2, time3, gear3);
    }

    // 将index起的两个字节按大端转换为十进制数字
    private static int getFirstTwoBytesAsDecimal(byte[] byteArray,int index) {
        // Big-endian, with the byte at index as the high half, so 01 2C gives 300. Both bytes must
        // exist or ArrayIndexOutOfBoundsException is thrown. Each call also writes a debug log
        // line showing the two bytes.
        Log.d(TAG,"size by: "+String.format("%02X", byteArray[index] & 0xFF)+String.format("%02X", byteArray[index+1] & 0xFF));
        return ((byteArray[index] & 0xFF) << 8) | (byteArray[index+1] & 0xFF);
    }

    /**
     * 合并List<byte[]>为一个完整的byte[]数组
     *
     * @param byteArrays
     * @return
     */
    public static byte[] mergeByteArrays(List<byte[]> byteArrays) {
        // Concatenates the arrays in list order. The first pass sums the sizes so the target is
        // allocated once. An empty list gives a zero-length array, and a null element throws
        // NullPointerException.
        int length = 0;
        for (byte[] arr : byteArrays) {
            length += arr.length;
        }
        byte[] fullData = new byte[length];
        int destPos = 0;
        for (byte[] arr : byteArrays) {
            System.arraycopy(arr, 0, fullData, destPos, arr.length);
            destPos += arr.length;
        }
        return fullData;
    }

    /**
     * 提取ByteArray中index处的字节并将其转换为十进制数字的函数
     *
     * @param byteArray
     * @return
     */
    private static int getFirstByteAsDecimal(byte[] byteArray, int index) {
        // Only an empty array is rejected here; an index outside a non-empty array still throws
        // ArrayIndexOutOfBoundsException. The mask returns the byte unsigned, from 0 to 255.
        if (byteArray.length < 1) {
            throw new IllegalArgumentException("ByteArray must contain at least one byte");
        }
        return byteArray[index] & 0xFF;
    }

    /**
     * 间隔模式处理
     *
     * @param byteArray
     * @param currentIndex
     * @return
     */
    public static ArrayList<Task> handleIntervalMode(byte[] byteArray, int currentIndex){
        // currentIndex points at the task-count byte, and block i starts at currentIndex + 1 +
        // 7*i. Arrays.copyOfRange pads a block cut short by the array end with zeros, and throws
        // only if a block starts past the end.
        int taskNum = getFirstByteAsDecimal(byteArray,currentIndex);
        int taskStartIndex = currentIndex+1;
        int tLength = 7;
        ArrayList<Task> tasks = new ArrayList<>();
        for (int i = 0; i < taskNum; i++) {
            int nextIndex = taskStartIndex+(i*tLength);
            byte[] intervalTaskByte = Arrays.copyOfRange(byteArray,nextIndex, nextIndex+tLength);
            Task task = makeInterval(intervalTaskByte);
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * 处理间隔模式数据信息
     *
     * @param byteArray 长度为7
     * @return
     */
    public static Task makeInterval(byte[] byteArray) {
        // 第1个字节状态
        boolean enable = (byteArray[0] >> 7 & 1) == 1;
        // Bit 7 of the first byte is the enable flag, and bits 6 down to 0 fill enableArray from
        // index 0 to 6, so bit 0 lands in the last slot. For 0x81, enable is true, enableArray[6]
        // is true and the rest are false. Shifting the signed byte leaves bits 0 to 7 unchanged.
        Boolean enableArray[] = new Boolean[7];
        for (int i=0; i <= 6; i++) {
            boolean enableBool = (byteArray[0] >> i & 1) == 1;
            enableArray[6-i] = enableBool;
        }
        // 第2个字节
        int gear = byteArray[1] & 0xFF;
        // 第3个字节
        int startTime = byteArray[2] & 0xFF;
        // 第4个字节
        int stopTime = byteArray[3] & 0xFF;
        // 第5个字节
        int loop = byteArray[4] & 0xFF;

        // Bytes 5 and 6 are read unsigned and passed to Task unchanged as two masks.
        int workDayMask = byteArray[5] & 0xFF;

        int temporaryWorkDayMask = byteArray[6] & 0xFF;

        return new Task(enable, enableArray, gear, startTime, stopTime, loop,workDayMask ,temporaryWorkDayMask);
    }

    /**
     * 处理倒计时模式的数据信息
     * @return
     */
    public static CountDownModel handleCountDown(byte [] byteArray) {
        // Starts from a default model and replaces it only when DataUtil.isCountDown accepts the
        // three bytes, which are then stored unsigned in order.
        CountDownModel model = new CountDownModel();
        if(DataUtil.isCountDown(byteArray)){
            model = new CountDownModel(byteArray[0] & 0xFF, byteArray[1] & 0xFF, byteArray[2] & 0xFF);
        }
        return model;
    }

    /**
     * 处理速展模式的数据信息
     * @return
     */
    public static QuickFragranceModel handleQuickMode(byte [] byteArray) {
        // Needs three bytes: two unsigned values and a flag that is true only for exactly 1. The
        // last constructor argument is always 1.
        return new QuickFragranceModel(byteArray[0] & 0xFF, byteArray[1] & 0xFF, (byteArray[2] & 0xFF) == 1,1);
    }

    /**
     * 跳过数据点
     *
     * @param fullData
     * @param currentIndex
     * @param dataType
     */
    private static int skipDataPoint(byte[] fullData, int currentIndex, Integer dataType) {
        // currentIndex points at the record's type byte. A given dataType must match it, otherwise
        // IllegalArgumentException stops the walk; a null dataType accepts any type. Returns the
        // index just past the payload, so from index 10 with bytes AF 00 05 it returns 10 + 1 + 2
        // + 5 = 18.
        Log.d(TAG, "skipDataPoint currentIndex: " + currentIndex);
        Log.d(TAG, "skipDataPoint currentByte: " + HexConver.bytesToString(new byte[]{fullData[currentIndex]}));
        int currentDataType = getFirstByteAsDecimal(fullData,currentIndex);
        currentIndex += 1;
        if (dataType != null) {
            // Comparing an int with an Integer unboxes the Integer, so this is a numeric
            // comparison and not a reference one.
            if (currentDataType != dataType) {
                Log.d(TAG, "模式数据点" + currentIndex + " 为空");
                throw new IllegalArgumentException("模式数据点 dataType");
            }
        }
        int length = getFirstTwoBytesAsDecimal(fullData, currentIndex);
        Log.d(TAG, "skipDataPoint currentIndex: " + currentIndex+";dataSize: "+length);
        currentIndex += 2;
        currentIndex += length;
        return currentIndex;
    }

    /**
     * 计算剩余精油
     *
     * @params byteArray
     */
    public static OilRemaining parseOil(byte[] byteArray){
        // Null or empty input returns null instead of a model.
        if (byteArray == null || byteArray.length < 1) {
            Log.e(TAG, "Invalid data format");
            return  null;
        }

        OilRemaining oilRemaining = new OilRemaining();

        int head = byteArray[0] & 0xFF;
        // A first byte from 0x71 to 0x7F selects the calculated layout, whose low four bits give
        // the count. Any other first byte selects the real-time layout, where the whole byte is
        // the count.
        if (head >= 0x71 && head <= 0x7F) {
            parseCalculatedType(byteArray,oilRemaining);
        } else {
            parseRealTimeType(byteArray,oilRemaining);
        }
        return oilRemaining;
    }

    /**
     * 计算剩余精油
     *
     * @params byteArray
     */
    private static void parseCalculatedType(byte[] byteArray,OilRemaining oilRemaining) {
        // Bytes 1 to 8 are read as four two-byte values through HexConver.byteToInt, and bytes 9
        // to 12 as one value. At least nine bytes are needed; bytes missing from index 9 on are
        // zero-filled by Arrays.copyOfRange. This layout leaves the remaining list unset.
        oilRemaining.type = 1;
        // 精油个数
        oilRemaining.count = byteArray[0] & 0x0F;

        // 总精油量
        oilRemaining.capacity = HexConver.byteToInt(byteArray[1], byteArray[2]);

        // 上次剩余精油量
        oilRemaining.lastRemaining = HexConver.byteToInt(byteArray[3], byteArray[4]);

        // 剩余精油百分比
        oilRemaining.remainingPercent = HexConver.byteToInt(byteArray[5],byteArray[6]);

        // 雾化量
        oilRemaining.atomization = HexConver.byteToInt(byteArray[7],byteArray[8]);

        // 工作时长
        oilRemaining.workTime = HexConver.byteArrayToInt(Arrays.copyOfRange(byteArray,9,13));
    }

    /**
     * 实时精油
     *
     * @params byteArray
     */
    private static void parseRealTimeType(byte[] byteArray,OilRemaining oilRemaining){
        // Type 0 marks the real-time layout, which fills the remaining list instead of the
        // calculated fields.
        oilRemaining.type = 0;
        // 精油个数
        oilRemaining.count = byteArray[0] & 0xFF;
        // 剩余精油量的百分比
        oilRemaining.remaining = new ArrayList<>();
        // Reading stops after count values or at the array end, whichever comes first. Each byte
        // is a percent stored as a fraction, so 02 32 64 gives [0.5, 1.0]. A count larger than the
        // data leaves the list shorter than count.
        int size = oilRemaining.count;
        // 遍历字节数组
        for (int i = 1; i < byteArray.length; i++) {
            // 检查是否超过了期望的精油数量
            if (oilRemaining.remaining.size() >= size) {
                break;
            }
            // 获取当前字节的值，即剩余精油量的百分比
            int value = byteArray[i] & 0xFF;
            // 将百分比转换为浮点数，并添加到 oil.remaining 列表中
            oilRemaining.remaining.add(value / 100.0f);
        }
    }
    /**
     * 组成蓝牙密码
     * @param password
     * @return
     */
    public static byte[] encodePassword(String password){
        // The frame is built in pieces and merged: a fixed head byte, then a status byte of 1 or 0
        // for a present or absent password, then, when a password is present, a fixed six-byte
        // block and the ASCII text. "1234" gives 2 + 6 + 4 = 12 bytes, while null or empty gives
        // just the head and status bytes.
        List<byte[]> arrayList = new ArrayList<>();

        byte[] headData = new byte[]{-1};
        byte[] statusData;
        if (password != null && !password.isEmpty()) {
            statusData = new byte[]{1};
            byte[] passwordData = new byte[]{0, 13, -81, 0, 5, -64};
            arrayList.add(passwordData);
            // 将密码字符串转换为字节数组，按照ASCII编码
            byte[] passwordByteData = password.getBytes(StandardCharsets.US_ASCII);
            arrayList.add(passwordByteData); //密码
        }else{
            statusData = new byte[]{0};
        }
        // Status and head are both inserted at index 0 after the body, head last, so the head ends
        // up first.
        arrayList.add(0, statusData);
        arrayList.add(0, headData);
        return mergeByteArrays(arrayList);
    }

    /**
     * 组成密码
     *
     * @param password
     * @param mac
     * @return
     */
    public static byte[] encodeWifiPassword(String password, String mac) {
        List<byte[]> arrayList = new ArrayList<>();
        // An empty or null password gives an empty payload, which is still wrapped as point 13 with
        // type 0xAF.
        if (password != null && !password.isEmpty()) {
            // One fixed header byte goes before the ASCII password bytes.
            byte[] headData = new byte[]{-64};
            arrayList.add(headData); // 添加请求头标识
            // 将密码字符串转换为字节数组，按照ASCII编码
            byte[] passwordData = password.getBytes(StandardCharsets.US_ASCII);
            arrayList.add(passwordData); //密码
        }
        // 合并字节数组列表为一个字节数组
        byte[] data = mergeByteArrays(arrayList);
        // The merged bytes travel as hex text in the DP value, and HexConver.dataEncrypt builds
        // the final bytes from the list together with the given MAC.
        String hexString = HexConver.bytesToString(data);
        List<DP> dps = new ArrayList<>();
        DP dp = new DP(13,0xAF,hexString);
        dps.add(dp);
        return HexConver.dataEncrypt(dps,mac);
    }
}
