/*
 * Converts between the diffuser's Bluetooth packets and the app's shared model singletons, mainly
 * DeviceInfoModel and its AromaModel entries. One readBluetoothData overload copies gateway
 * properties from DevicePropertyLocal into those models. The other dispatches an incoming packet
 * on its first byte and, for most packet kinds, sends an acknowledgement through BluetoothManager
 * when deviceInfoModel.reply is set. The write methods read the same singletons back out and build
 * outgoing frames, picking a layout from blueVersion 2.0 or 3.0. The writeGw methods instead
 * serialize a fresh DevicePropertyLocal and send it with writeGwData.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.CustomizeGearModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.GearMode;
import com.VALREVIO.ChengHao.Device.Data.gw.OilRemaining;
import com.VALREVIO.ChengHao.Device.Data.gw.Task;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读取蓝牙返回指令数据
 */
public class BtDataModel {
    /**
     * Single log tag shared by every Log call in this class.
     */
    private static final String TAG = "Scent";

    /**
     * 读取网关数据
     */
    public static void readBluetoothData() {
        // Gateway path: fills the models from properties already held in DevicePropertyLocal
        // rather than from a raw packet. All timers land on the first aroma, index 0.
        DevicePropertyLocal devicePropertyLocal = DevicePropertyLocal.getInstance();
        List<Task> tasks = devicePropertyLocal.getTasks();
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        AromaModel aromaModel = deviceInfoModel.getAromaModel(0);

        // The version pair is hidden when either value is missing, and both fields are copied only
        // when both are present.
        if(devicePropertyLocal.getPcbVersion() == null || devicePropertyLocal.getMcuVersion() == null) {
            deviceInfoModel.hidVersion = true;
        }else {
            deviceInfoModel.hidVersion = false;
            deviceInfoModel.PCBVersion = devicePropertyLocal.getPcbVersion();
            deviceInfoModel.equipmentVersion = devicePropertyLocal.getMcuVersion();
        }

        // With null or empty tasks, the existing timer lists are left as they were. Only the
        // padding step at the end of the method touches them.
        if(tasks != null && !tasks.isEmpty()){
            Log.i(TAG, "tasks size:" + tasks.size());
            Log.i(TAG, "Pre allTimeList size: " + aromaModel.allTimeList.size() + "; showTimeList size:" + aromaModel.showTimeList.size());

            // Both lists are emptied so the gateway's task list replaces any timers shown before.
            aromaModel.showTimeList.clear();
            aromaModel.allTimeList.clear();
            for (int i = 0; i < tasks.size(); i++) {
                Task task = tasks.get(i);

                DeviceTimeModel timeModel = new DeviceTimeModel();
                // Gateway tasks always belong to aroma 1. The index is the 1-based position in the
                // task list, so the third task gets index 3.
                timeModel.aroma = 1;
                timeModel.index = i+1;
                timeModel.show = true;
                timeModel.hourOn = task.getStartHour();
                timeModel.minuteOn = task.getStartMinute();
                timeModel.hourOff = task.getEndHour();
                timeModel.minuteOff = task.getEndMinute();
                timeModel.grade = task.getPower(); // 0: 自定义档位
                // The task's day flags become the repeat string through DataUtil.
                timeModel.repeat = DataUtil.convertBooleanToString(task.getDays());
                timeModel.timeOnOff = task.isEnabled();
                // Kept consistent with grade: power 0 marks the custom gear, so customGrade is
                // true exactly when grade is 0.
                timeModel.customGrade = task.getPower() == 0;
                Log.i(TAG, "task.repeat: "+timeModel.repeat);

                // Every task receives the same custom run and pause seconds from the gateway's
                // customize gear. When no gear is present, the timer model keeps its defaults.
                if(devicePropertyLocal.getCustomizeGear() != null){
                    timeModel.customWork = devicePropertyLocal.getCustomizeGear().getRunSeconds();
                    timeModel.customStop = devicePropertyLocal.getCustomizeGear().getPauseSeconds();
                }

                if(aromaModel.allTimeList.size() < timeModel.index) {
                    aromaModel.allTimeList.add(timeModel);
                    if(timeModel.show){
                        aromaModel.showTimeList.add(timeModel);
                    }
                }
                else {
                    if(aromaModel.allTimeList.get(timeModel.index - 1) != null) {
                        DeviceTimeModel oldTimeModel = aromaModel.allTimeList.get(timeModel.index - 1);
                        timeModel.customWork = oldTimeModel.customWork;
                        timeModel.customStop = oldTimeModel.customStop;
                    }

                    aromaModel.allTimeList.set(timeModel.index - 1, timeModel);
                    aromaModel.showTimeList.add(timeModel);
                }

                // 定时时长计算时，面板也计算
                if(aromaModel.showTimeList.size() > 0 && "010".equals(deviceInfoModel.oilUI)){
                    // Only runs when the oil panel is in mode "010". aroma is fixed at 1 here, so
                    // this always recalculates aroma index 0.
                    CalculateModel.dayCalculate(timeModel.aroma - 1);
                }
            }
        }else {
            Log.i(TAG, "tasks is null");
        }

        if(devicePropertyLocal.getFan() != null){
            // The device-level fan flag records that the feature exists. The control switch is on
            // when the current level is above zero.
            DeviceInfoModel.getInstance().controlModel.fan = devicePropertyLocal.getFan().getCurrentLevel() > 0;
            DeviceInfoModel.getInstance().fan = true;
        }

        // Lock support is detected by isSupportLock() being non-null. The switch state itself
        // comes from isLock().
        if(devicePropertyLocal.isSupportLock() != null){
            DeviceInfoModel.getInstance().controlModel.lock = devicePropertyLocal.isLock();
            DeviceInfoModel.getInstance().lock = true;
        }

        // 自定义档位时长限制
        CustomizeGearModel customizeGear = devicePropertyLocal.getCustomizeGear();
        if(customizeGear != null){
            // Copies the allowed ranges for the custom gear's run and pause durations.
            deviceInfoModel.customOnMin = customizeGear.getMinRunSeconds();
            deviceInfoModel.customOnMax = customizeGear.getMaxRunSeconds();
            deviceInfoModel.customOffMin = customizeGear.getMinPauseSeconds();
            deviceInfoModel.customOffMax = customizeGear.getMaxPauseSeconds();
        }

        // 固定档位时长序列
        List<GearMode> fixedGear = devicePropertyLocal.getFixedGear();
        if(fixedGear == null || fixedGear.isEmpty()){
            // Without fixed gears, the grade picker still offers one level.
            deviceInfoModel.maxGrade = 1;
        }else {
            deviceInfoModel.maxGrade = fixedGear.size();

            // Each fixed gear becomes one GradeModel, in list order. These are appended to
            // whatever gradeModelList already holds.
            for (GearMode gearMode : fixedGear){
                GradeModel gradeModel = new GradeModel();
                gradeModel.work = gearMode.getRun();
                gradeModel.pause = gearMode.getPause();
                deviceInfoModel.gradeModelList.add(gradeModel);
            }
        }

        // When tasks were null the list has not been touched yet, so this guard matters on that
        // path.
        if(aromaModel.allTimeList == null){
            aromaModel.allTimeList = new ArrayList<>();
        }

        // 补足 5 个定时
        int currentSize = aromaModel.allTimeList.size();
        if(5 > currentSize) {
            for (int i = currentSize; i < 5; i++) {
                DeviceTimeModel timeModel = new DeviceTimeModel();
                timeModel.clear();
                timeModel.aroma = 1;
                timeModel.show = false;
                timeModel.index = i + 1;
                aromaModel.allTimeList.add(timeModel);
            }
        }
    }

    /**
     * 蓝牙设备数据解析
     *
     * @param valueBytes 二进制数据
     */
    public static void readBluetoothData(byte[] valueBytes) {
        // Byte 0 selects the packet kind. Java bytes are signed, so codes of 128 and above appear
        // here as negative case labels.
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        BluetoothManager bluetoothManager = BluetoothManager.getInstance();

        // A null or empty packet is ignored before any model is touched.
        if(valueBytes == null || valueBytes.length == 0) {
            return;
        }

        // The hex offsets below count two characters per byte. For example, substring(2,4) is byte
        // 1 and substring(4,8) is bytes 2–3.
        String valueHexString = HexConver.bytesToString(valueBytes);

        switch (valueBytes[0]) {
            // Multi-packet label: byte 1 is a header and bytes from 2 on are text. When the
            // header's top bit is set, the label restarts; otherwise the text is appended. The low
            // 7 bits give the bytes still to come, counting this packet. Header 0x93 (10010011)
            // starts a 19-byte label with no reply; a following 0x03 appends the last 3 bytes, and
            // since 3 ≤ 16 the {-125, 2} reply is sent.
            case -123:
                if(valueBytes.length < 2 || valueHexString.length() < 4) {
                    break;
                }
                // 标签头：最高位为 1 表示首包，低 7 位为长度
                String headerBits = HexConver.hexadecimalToBinary(valueHexString.substring(2,4), 8);
                if(headerBits.charAt(0) == '1'){
                    // 第一部分的第一个字节
                    deviceInfoModel.deviceLabel = new String(Arrays.copyOfRange(valueBytes,2, valueBytes.length), StandardCharsets.UTF_8);
                }else {
                    deviceInfoModel.deviceLabel = deviceInfoModel.deviceLabel + new String(Arrays.copyOfRange(valueBytes,2, valueBytes.length), StandardCharsets.UTF_8);
                }

                int byteLength = Integer.parseInt(headerBits.substring(1,8), 2);
                if(byteLength <= 16){
                    // 已完成传送
                    bluetoothManager.writeData(new byte[]{
                            -125,
                            2
                    });
                }

                break;
            // Device name, as UTF-8 from byte 1 to the end, acknowledged with -62.
            case 66:
                deviceInfoModel.setDeviceName(new String(Arrays.copyOfRange(valueBytes,1, valueBytes.length), StandardCharsets.UTF_8));
                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -62
                    });
                }

                break;

            // Single-packet label: the whole text from byte 1 replaces the stored label.
            case 67:
                deviceInfoModel.deviceLabel =new String(Arrays.copyOfRange(valueBytes,1, valueBytes.length), StandardCharsets.UTF_8);
                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -61
                    });
                }

                break;

            case -119:
                // 两个字节时为型号序号，否则为型号字符串
                if(valueBytes.length == 2){
                    byte typeIndex = valueBytes[1];
                    String[] typeNames = new String[]{
                            "A1",
                            "A501",
                            "SA100",
                            "SA250",
                            "SA600",
                            "AE103",
                            "AE105",
                            "AE106",
                    };
                    deviceInfoModel.deviceType = typeIndex >= 1 && typeIndex <= 8 ? typeNames[typeIndex - 1] : "";
                }else {
                    deviceInfoModel.deviceType = new String(Arrays.copyOfRange(valueBytes,1, valueBytes.length), StandardCharsets.UTF_8);
                }

                // For these models oilUI is switched to "011". Any other type leaves oilUI
                // unchanged, not reset.
                String[] editableOilTypes = new String[]{
                        "A306S",
                        "A306M",
                        "A306L",
                };

                for (String type: editableOilTypes) {
                    if(deviceInfoModel.deviceType.equals(type)){
                        deviceInfoModel.oilUI = "011";
                        break;
                    }
                }

                break;

            // After storing the PCB version, this sends -120, the same code this method handles as
            // the equipment-version packet.
            case -122:
                deviceInfoModel.PCBVersion =new String(Arrays.copyOfRange(valueBytes,1, valueBytes.length), StandardCharsets.UTF_8);
                bluetoothManager.writeData(new byte[]{
                        -120
                });

                break;
            // When deviceInfoModel.custom is set, this sends -124, the code parsed further down as
            // the custom-gear limits packet.
            case -120:
                deviceInfoModel.equipmentVersion = new String(Arrays.copyOfRange(valueBytes,1, valueBytes.length), StandardCharsets.UTF_8);
                if(deviceInfoModel.custom) {
                    bluetoothManager.writeData(new byte[]{
                        -124
                    });
                }

                break;
            // Combined versions: bytes 1–16 are the PCB version and everything after is the
            // equipment version. Shorter packets are dropped.
            case 68:
                if(valueBytes.length < 17) {
                    break;
                }
                deviceInfoModel.PCBVersion =new String(Arrays.copyOfRange(valueBytes,1, 17), StandardCharsets.UTF_8);
                deviceInfoModel.equipmentVersion = new String(Arrays.copyOfRange(valueBytes,17, valueBytes.length), StandardCharsets.UTF_8);
                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -60
                    });
                }

                break;
            // Codes 65, 76 and 78 carry nothing stored here and are only acknowledged.
            case 65:
                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -63
                    });
                }

                break;
            case 76:
                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -52
                    });
                }

                break;
            case 78:
                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -50
                    });
                }

                break;

            // Only an exact match with one of these four type strings turns the total-control
            // panel on. Other types leave controlModel.show unchanged.
            case 69:
                deviceInfoModel.deviceType = new String(Arrays.copyOfRange(valueBytes,1, valueBytes.length), StandardCharsets.UTF_8);
                String[] totalControlTypes = new String[]{
                        "A310",
                        "NAS500",
                        "NAS052",
                        "BA106"
                };

                for (String type: totalControlTypes) {
                    if(deviceInfoModel.deviceType.equals(type)){
                        deviceInfoModel.controlModel.show = true;
                        break;
                    }
                }

                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -59
                    });
                }

                break;

            // Byte 1 is the gear count, followed by four big-endian 2-byte limits. Hex 46 05 0005
            // 003C 000A 0078 gives maxGrade 5, run 5–60 and pause 10–120.
            case 70:
                if(valueBytes.length < 10 || valueHexString.length() < 20) {
                    break;
                }
                deviceInfoModel.maxGrade = valueBytes[1];
                deviceInfoModel.customOnMin = Integer.parseInt(valueHexString.substring(4, 8), 16);
                deviceInfoModel.customOnMax = Integer.parseInt(valueHexString.substring(8, 12), 16);
                deviceInfoModel.customOffMin = Integer.parseInt(valueHexString.substring(12, 16), 16);
                deviceInfoModel.customOffMax = Integer.parseInt(valueHexString.substring(16, 20), 16);
                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -58
                    });
                }

                break;

            case 71:
                // Each 4-byte record after the code holds work then pause, both big-endian. 47
                // 000A0014 adds one gear with work 10 and pause 20. A trailing partial record is
                // skipped, and gears are appended, not replaced.
                for (int i = 2; i + 8 <= valueHexString.length(); i+=8){
                    String timeString = valueHexString.substring(i, i + 8);

                    GradeModel gradeModel = new GradeModel();
                    gradeModel.work = Integer.parseInt(timeString.substring(0, 4), 16);
                    gradeModel.pause = Integer.parseInt(timeString.substring(4), 16);
                    deviceInfoModel.gradeModelList.add(gradeModel);
                }

                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -57
                    });
                }

                break;

            // Names come in 16-byte slots after the code, with slot n going to aroma n-1.
            // copyOfRange zero-fills past the end, so a short last slot still decodes as 16 bytes.
            case 72:
                valueBytes = Arrays.copyOfRange(valueBytes, 1, valueBytes.length);
                for (int i = 0; i < valueBytes.length; i+= 16){
                    String oilName = new String(Arrays.copyOfRange(valueBytes, i, i + 16), StandardCharsets.UTF_8);
                    int oilIndex = i / 16 + 1;
                    AromaModel aromaModel = deviceInfoModel.getAromaModel(oilIndex - 1);

                    for (int charIndex = 0; charIndex < oilName.length(); charIndex++) {
                        char c = oilName.charAt(charIndex);
                        // Once any NUL is found, every NUL becomes a space and then every space is
                        // removed. So spaces inside the name are dropped too: "Rose Oil" padded
                        // with zeros comes out as "RoseOil".
                        if(c == 0) {
                            oilName = oilName.replace(c, ' ').replace(" ", "");
                            break;
                        }
                    }

                    aromaModel.name = oilName;
                }

                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -56
                    });
                }

                break;

            case 77:
                if(valueHexString.length() < 4) {
                    break;
                }
                // The byte as 8 binary digits, most significant first, so charAt(7) is bit
                // 0. For 0x13 (00010011), onOff, fan and lamp are on and demo is off.
                String controlBits = HexConver.hexadecimalToBinary(valueHexString.substring(2,4), 8);
                TotalControlModel controlModel = deviceInfoModel.controlModel;
                controlModel.onOff = controlBits.charAt(7) == '1';
                controlModel.fan = controlBits.charAt(6) == '1';
                controlModel.demo = controlBits.charAt(5) == '1';
                controlModel.lamp = controlBits.charAt(3) == '1';
                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -51
                    });
                }

                break;

            // 7-byte records after the code: save flag, fog amount ×100, days and old oil amount,
            // each 2 bytes big-endian. 01 0096 001E 01F4 gives save true, fog 1.5, day 30 and
            // oldOilAmount 500. The day calculation then reruns for that aroma.
            case 80:
                for (int i = 2; i + 14 <= valueHexString.length(); i+=14) {
                    String record = valueHexString.substring(i, i + 14);
                    int fogAmount = Integer.parseInt(record.substring(2,6), 16);
                    int oilIndex = (i -2) / 14 + 1;
                    AromaModel aromaModel = deviceInfoModel.getAromaModel(oilIndex - 1);
                    aromaModel.save = record.startsWith("01");
                    aromaModel.fogAmount = fogAmount / 100F;
                    aromaModel.day = Integer.parseInt(record.substring(6, 10), 16);
                    aromaModel.oldOilAmount = Integer.parseInt(record.substring(10, 14), 16);

                    CalculateModel.dayCalculate(oilIndex - 1);
                }

                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -48
                    });
                }

                break;

            // Only byte 3 is read as the lamp state. Bytes 1 and 2 are not used here.
            case 81:
                if(valueBytes.length < 4) {
                    break;
                }
                deviceInfoModel.lampModel.state = valueBytes[3];
                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -47
                    });
                }

                break;

            // Byte 1 is the battery level. From byte 2, each 4-byte record gives total then
            // remainder for the next aroma. 4B 50 03E8 01F4 gives battery 80, total 1000 and
            // remainder 500 for aroma 0.
            case 75:
                if(valueBytes.length < 2) {
                    break;
                }
                deviceInfoModel.batteryAmount = valueBytes[1];
                for (int hexIndex = 4; hexIndex + 8 <= valueHexString.length(); hexIndex+=8) {
                    String record = valueHexString.substring(hexIndex, hexIndex + 8);
                    int oilIndex = (hexIndex -4) / 8 + 1;

                    AromaModel aromaModel = deviceInfoModel.getAromaModel(oilIndex - 1);
                    aromaModel.total = Integer.parseInt(record.substring(0, 4), 16);
                    aromaModel.remainder = Integer.parseInt(record.substring(4, 8), 16);
                }

                if(deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -53
                    });
                }

                break;

            // Same layout that writeOilAmount sends for version 2.0: remainder in bytes 1–2 and
            // battery in byte 3. Only the first aroma is updated, and no reply is sent.
            case -115:
                if(valueBytes.length < 4 || valueHexString.length() < 6) {
                    break;
                }
                deviceInfoModel.batteryAmount = valueBytes[3];
                AromaModel firstAromaModel = deviceInfoModel.getAromaModel(0);
                firstAromaModel.remainder = Integer.parseInt(valueHexString.substring(2, 6), 16);

                break;

            // The same four limits as code 70 but starting at byte 1, with no gear-count byte. No
            // reply is sent.
            case -124:
                if(valueHexString.length() < 18) {
                    break;
                }
                deviceInfoModel.customOnMin = Integer.parseInt(valueHexString.substring(2, 6), 16);
                deviceInfoModel.customOnMax = Integer.parseInt(valueHexString.substring(6, 10), 16);
                deviceInfoModel.customOffMin = Integer.parseInt(valueHexString.substring(10, 14), 16);
                deviceInfoModel.customOffMax = Integer.parseInt(valueHexString.substring(14, 18), 16);

                break;

            case 82:
                // Handled only when Global's version is 2. The payload must split on commas into
                // exactly three fields; any other count, including a comma inside a field,
                // disconnects the device.
                if(Global.getInstance().version == 2) {
                    // mac,productKey,productName
                    String[] gwInfo = new String(Arrays.copyOfRange(valueBytes,1, valueBytes.length), StandardCharsets.UTF_8).split(",");
                    if(gwInfo.length == 3) {
                        deviceInfoModel.mac = gwInfo[0];
                        deviceInfoModel.productKey = gwInfo[1];
                        deviceInfoModel.productName = gwInfo[2];
                    }else {
                        bluetoothManager.disconnect();
                    }
                }

                break;

            // Single timer sync: DeviceTimeModel parses the packet itself. An aroma or index below
            // 1 discards it before any list is touched.
            case -125:
            case 74:
                DeviceTimeModel timeModel = new DeviceTimeModel(valueBytes);
                if(timeModel.aroma < 1 || timeModel.index < 1) {
                    break;
                }
                AromaModel aromaModel = deviceInfoModel.getAromaModel(timeModel.aroma - 1);
                // 单个同步的定时保存
                if(aromaModel.allTimeList.size() < timeModel.index) {
                    aromaModel.allTimeList.add(timeModel);
                    if(timeModel.show){
                        aromaModel.showTimeList.add(timeModel);
                    }
                }else {
                    aromaModel.showTimeList.clear();
                    aromaModel.allTimeList.set(timeModel.index - 1, timeModel);

                    for (DeviceTimeModel savedTimeModel : aromaModel.allTimeList){
                        if(savedTimeModel.show){
                            aromaModel.showTimeList.add(savedTimeModel);
                        }
                    }
                }

                // 定时时长计算时，面板也计算
                if(aromaModel.showTimeList.size() > 0 && "010".equals(deviceInfoModel.oilUI)){
                    CalculateModel.dayCalculate(timeModel.aroma - 1);
                }

                // Only code 74 is acknowledged, echoing the timer's aroma and index. Code -125
                // gets no reply.
                if(valueBytes[0] == 74 && deviceInfoModel.reply) {
                    bluetoothManager.writeData(new byte[]{
                            -54,
                            (byte) timeModel.aroma,
                            (byte) timeModel.index,
                    });
                }

                break;
            // Name from byte 2 on. This then sends -123, the code this method parses as a label
            // packet.
            case -127:
                if(valueBytes.length < 2) {
                    break;
                }
                deviceInfoModel.setDeviceName(new String(Arrays.copyOfRange(valueBytes,2, valueBytes.length), StandardCharsets.UTF_8));
                bluetoothManager.writeData(new byte[]{
                        -123
                });

                break;

            default: {
                break;
            }
        }
    }

    /**
     * 准备设备名写入
     * @return 发送数据
     */
    public static byte[] writeDeviceName(){
        // Frame text is appendName followed by deviceName. Version 2.0 prefixes code 1 and the
        // name length without the appended part: appendName "AB" plus "Lamp" gives 6 bytes and a
        // length byte of 4. This subtracts appendName's character count from a UTF-8 byte count,
        // so the two agree only for single-byte characters. Any other blueVersion returns null.
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        byte[] bytes = (deviceInfoModel.appendName + deviceInfoModel.deviceName).getBytes(StandardCharsets.UTF_8);

        if(deviceInfoModel.blueVersion == 2.0){
            byte[] bytesL = new byte[bytes.length + 2];
            bytesL[0] = 1;
            bytesL[1] = (byte)(bytes.length - deviceInfoModel.appendName.length());

            System.arraycopy(bytes, 0, bytesL, 2, bytes.length);
            return bytesL;
        }else if(deviceInfoModel.blueVersion == 3.0){
            byte[] bytesL = new byte[bytes.length + 1];
            bytesL[0] = 34;

            System.arraycopy(bytes, 0, bytesL, 1, bytes.length);
            return bytesL;
        }

        return null;
    }

    /**
     * 准备标签名写入
     * > 05 + 标签头（一个字节） + 数据（小于等于16个字节）
     * 标签头最高位表示首包，低 7 位为长度
     * @return 发送数据集合
     */
    public static List<byte[]> writeDeviceLabel(){
        // Version 2.0 splits the label into 16-byte packets whose headers mirror the -123 parser.
        // The first packet sets the top bit plus the total length, and later ones carry the bytes
        // still to send. A 40-byte label yields headers 0xA8 (first, 40), 0x18 (24 left) and 0x08
        // (8 left), with packet sizes 18, 18 and 10. Version 3.0 sends the whole label in one
        // frame with code 35. Any other version returns an empty list.
        List<byte[]> list = new ArrayList<>();
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        byte[] bytes = deviceInfoModel.deviceLabel.getBytes(StandardCharsets.UTF_8);

        if(deviceInfoModel.blueVersion == 2.0){
            String length = "";
            if(bytes.length > 0){
                // Builds only full 16-byte packets. A 32-byte label produces exactly two here,
                // with headers 1|32 and 0|16, and no remainder packet.
                for (int i = 0; i < bytes.length / 16; i++) {
                    length = i == 0 ?
                            "1" + HexConver.intToBinary(bytes.length, 7) :
                            "0" + HexConver.intToBinary(bytes.length - i * 16, 7);

                    byte[] bytesL = new byte[18];
                    bytesL[0] = 5;
                    // 一个字节的BIN
                    bytesL[1] = (byte)Integer.parseInt(length, 2);

                    System.arraycopy(bytes, i * 16, bytesL, 2, 16);
                    list.add(bytesL);
                }

                // 有余数
                if (bytes.length % 16 > 0) {
                    // A label of 16 bytes or less has no full packets, so this remainder becomes
                    // the first packet and gets the top bit with the whole length.
                    length = bytes.length > 16 ?
                            "0" + HexConver.intToBinary(bytes.length % 16, 7) :
                            "1" + HexConver.intToBinary(bytes.length, 7);

                    byte[] bytesL = new byte[bytes.length % 16 + 2];
                    bytesL[0] = 5;
                    // 一个字节的BIN
                    bytesL[1] = (byte)Integer.parseInt(length, 2);

                    System.arraycopy(bytes, bytes.length - bytes.length % 16, bytesL, 2, bytes.length % 16);
                    list.add(bytesL);
                }
            }else {
                // 空标签
                byte[] bytesL = new byte[2];
                bytesL[0] = 5;
                bytesL[1] = (byte) 0x80;
                list.add(bytesL);
            }
        }else if(deviceInfoModel.blueVersion == 3.0){
            byte[] bytesL = new byte[bytes.length + 1];
            bytesL[0] = 35;
            System.arraycopy(bytes, 0, bytesL, 1, bytes.length);
            list.add(bytesL);
        }

        return list;
    }

    /**
     * 准备油品名称写入
     * > 28 + 油品名称（每个 16 个字节）
     * @return 发送数据
     */
    public static byte[] writeOilName(){
        // Frame code 40 followed by one 16-byte slot per aroma. A shorter name leaves zeros after
        // it, which the code 72 parser strips.
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();

        byte[] bytes = new byte[deviceInfoModel.aromaModelList.size() * 16 + 1];
        bytes[0] = 40;

        for (int i = 0; i < deviceInfoModel.aromaModelList.size(); i++) {
            AromaModel aromaModel = deviceInfoModel.getAromaModel(i);

            byte[] nameBytes = aromaModel.name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(nameBytes, 0, bytes, i * 16 + 1, nameBytes.length);
        }

        return bytes;
    }

    /**
     * 准备油量数据写入
     * @return 发送数据
     */
    public static byte[] writeOilAmount(){
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        // Version 2.0 carries only the first aroma's remainder, big-endian, plus the battery
        // level. A remainder of 500 becomes bytes 1 and (byte) 244.
        if(DeviceInfoModel.getInstance().blueVersion == 2.0){
            AromaModel aromaModel = deviceInfoModel.aromaModelList.get(0);
            return new byte[]{
                    13,
                    (byte) (aromaModel.remainder / 256),
                    (byte) (aromaModel.remainder % 256),
                    (byte) deviceInfoModel.batteryAmount,
            };
        }else if(DeviceInfoModel.getInstance().blueVersion == 3.0){
            // Version 3.0 uses the same layout as the code 75 parser: battery first, then total
            // and remainder per aroma. Any other blueVersion returns null.
            byte[] bytes = new byte[2 + 4 * deviceInfoModel.aromaModelList.size()];
            bytes[0] = 43;
            bytes[1] = (byte) (deviceInfoModel.batteryAmount);

            for (int i = 0; i < deviceInfoModel.aromaModelList.size(); i++) {
                AromaModel aromaModel = deviceInfoModel.getAromaModel(i);
                byte[] aromaBytes = new byte[] {
                        // 总量
                        (byte) (aromaModel.total / 256),
                        (byte) (aromaModel.total % 256),

                        // 剩余量
                        (byte) (aromaModel.remainder / 256),
                        (byte) (aromaModel.remainder % 256),
                };

                System.arraycopy(aromaBytes, 0, bytes, 2 + i * 4, aromaBytes.length);
            }

            return bytes;
        }

        return null;
    }

    /**
     * 准备计算数据写入
     * > 30 + 每个油品 7 个字节（雾化量两个字节、天数两个字节）
     * @return 发送数据集合
     */
    public static List<byte[]> writeOilCalculate(){
        // The amount frame goes first in the list, and it is null when blueVersion is neither 2.0
        // nor 3.0.
        List<byte[]> list = new ArrayList<>();
        // 先写入油量数据
        list.add(writeOilAmount());

        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        // Each 7-byte block matches a code 80 record, but only the fog and day bytes are filled.
        // The save-flag byte at 1+i*7 and the last two bytes stay zero.
        byte[] calculateBytes = new byte[1 + 7 * deviceInfoModel.aromaModelList.size()];
        calculateBytes[0] = 48;

        for (int i = 0; i < deviceInfoModel.aromaModelList.size(); i++) {
            AromaModel aromaModel = deviceInfoModel.aromaModelList.get(i);
            // Fog is scaled by 100 and split into high and low bytes. A fog amount of 1.5 becomes
            // 150, written as 0x00 and 0x96.
            String fogAmountString = HexConver.intToHexadecimal(Math.round(aromaModel.fogAmount * 100), 4);
            String dayString = HexConver.intToHexadecimal(aromaModel.day, 4);

            calculateBytes[2 + i * 7] = (byte) Integer.parseInt(fogAmountString.substring(0, 2), 16);
            calculateBytes[3 + i * 7] = (byte) Integer.parseInt(fogAmountString.substring(2), 16);
            calculateBytes[4 + i * 7] = (byte) Integer.parseInt(dayString.substring(0, 2), 16);
            calculateBytes[5 + i * 7] = (byte) Integer.parseInt(dayString.substring(2), 16);
        }

        list.add(calculateBytes);

        return list;
    }


    /**
     * 发送WiFi配网指令
     */
    public static void writeWiFiInfo(String wiFiInfo){
        // Sends code 50 followed by the UTF-8 text immediately, without returning the frame.
        byte[] bytes = wiFiInfo.getBytes(StandardCharsets.UTF_8);
        byte[] bytesL = new byte[bytes.length + 1];

        bytesL[0] = 50;
        System.arraycopy(bytes, 0, bytesL, 1, bytes.length);
        BluetoothManager.getInstance().writeData(bytesL);
    }

    /**
     * 发送网关油量计算指令
     * @param isInit 为 true 时写入设备名，否则更新最后剩余量
     */
    public static void writeGwOilCalculate(boolean isInit){
        // Returns without sending when the gateway has no oil property.
        DevicePropertyLocal devicePropertyLocal = DevicePropertyLocal.getInstance();
        OilRemaining oil = devicePropertyLocal.getOil();

        if(devicePropertyLocal.getOil() == null){
            Log.w(TAG, "writeGwOilCalculate -> not oil option");
            return;
        }

        AromaModel aromaModel = DeviceInfoModel.instance.getAromaModel(0);
        // Fields are set on the object returned by getOil(). Atomization is fog ×1000, so 1.5
        // becomes 1500.
        oil.remainingPercent = aromaModel.remainder;
        // 雾化量放大 1000 倍
        oil.atomization = Math.round(aromaModel.fogAmount * 1000);

        // A new property object carries only encryption, MAC, oil and, on init, the name, so only
        // those are serialized.
        DevicePropertyLocal deviceStatus = new DevicePropertyLocal();
        deviceStatus.setEncrypt(DevicePropertyLocal.instance.isEncrypt());
        deviceStatus.setMac(DevicePropertyLocal.instance.getMac());

        if(isInit){
            deviceStatus.setName(DeviceInfoModel.instance.deviceName);
        }else {
            // Outside init, the value just sent is also recorded as lastRemaining.
            oil.lastRemaining = oil.remainingPercent;
        }

        deviceStatus.setOil(oil);

        byte[] bytes = deviceStatus.toByteArray();
        Log.d(TAG, "writeGwOilCalculate -> " + HexConver.bytesToString(bytes));

        BluetoothManager.getInstance().writeGwData(bytes);
    }

    /**
     * 发送网关油量重新计算指令
     */
    public static void writeGwOilReCal(){
        // Sends only when the oil property exists and its type is 1. Any exception is logged and
        // nothing further is sent.
        try {
            DevicePropertyLocal devicePropertyLocal = DevicePropertyLocal.getInstance();
            OilRemaining oil = devicePropertyLocal.getOil();

            if(oil == null || oil.type != 1){
                Log.w(TAG, "writeGwOilReCal -> not oil option");
                return;
            }

            AromaModel aromaModel = DeviceInfoModel.instance.getAromaModel(0);

            // 剩余量减去工作时长（秒）内的雾化消耗
            int remaining = (int) Math.round(aromaModel.remainder - (oil.workTime.intValue() / 3600D * aromaModel.fogAmount));
            oil.remainingPercent = Math.max(remaining, 0);
            // 雾化量放大 1000 倍
            oil.atomization = Math.round(aromaModel.fogAmount * 1000);

            Log.w(TAG, "writeGwOilReCal -> oil.workTime:" + oil.workTime);
            Log.w(TAG, "writeGwOilReCal -> oil.fogAmount:" + aromaModel.fogAmount);
            Log.w(TAG, "writeGwOilReCal -> oil.lastRemaining:" + oil.lastRemaining);
            Log.w(TAG, "writeGwOilReCal -> remaining:" + remaining);

            DevicePropertyLocal deviceStatus = new DevicePropertyLocal();
            deviceStatus.setEncrypt(DevicePropertyLocal.instance.isEncrypt());
            deviceStatus.setMac(DevicePropertyLocal.instance.getMac());
            deviceStatus.setOil(oil);
            // calRemaining runs after setOil and before toByteArray, so it happens before the
            // bytes are built.
            oil.calRemaining();

            byte[] bytes = deviceStatus.toByteArray();
            Log.d(TAG, "writeGwOilReCal -> " + HexConver.bytesToString(bytes));

            BluetoothManager.getInstance().writeGwData(bytes);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
