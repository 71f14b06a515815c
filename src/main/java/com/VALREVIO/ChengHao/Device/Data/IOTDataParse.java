/*
 * Translates between a device's cloud property map and the shared DeviceInfoModel singleton. The
 * map is keyed by numeric string IDs, and most values are hex. readDeviceProperty resets the model
 * and decodes each known key into it. It then gives every timer the custom grade values, and runs
 * the daily fog calculation when oil is shown as estimated values. writeDeviceProperty does the
 * reverse for a chosen list of IDs: it encodes model fields as hex and sends them through the
 * network control call when the device is online. The timer tail stored in workMode by a read is
 * appended unchanged when key 4 is written later.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IOTDataParse {

    /**
     * Hex left over after the timer entries of the last key 4 read, written back verbatim after
     * the timer entries on write; empty until such a read has happened.
     */
    private static String workMode = "";

    /**
     * Keys arrive in whatever order keySet gives, so each branch only touches its own fields. The
     * custom values of key 15 are held in customVal and applied after the loop, once key 4 has
     * filled the timer lists. A value that fails its length check is ignored.
     */
    public static void readDeviceProperty(JSONObject jsonObject) {
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        // Reset so values from a previous read do not linger; fan, oil, custom, deviceName and
        // deviceLabel are not reset here, and fan, oil and custom are only ever set to true by
        // this method.
        model.blueVersion = 0;
        model.hidVersion = false;
        model.lock = false;
        model.gradeModelList.clear();
        model.aromaModelList.clear();
        model.lampModel = new LampModel();
        model.controlModel = new TotalControlModel();
        model.oilUI = "000";
        // onlineStatus later decides in writeDeviceProperty whether commands are sent or an
        // offline toast is shown.
        model.state = jsonObject.getBoolean("onlineStatus");

        String customVal = "";
        for (String k : jsonObject.keySet()) {
            String v = jsonObject.getString(k);
            if (k.equals("1") && v.length() == 1) {
                // 总控制
                model.controlModel.show = true;
                // Any single character other than 1 counts as off.
                model.controlModel.onOff = v.equals("1");
            } else if (k.equals("2") && v.length() > 5) {
                // 风扇状态
                model.fan = true;
                // Layout: two hex digits of aroma count, two skipped digits, then one 01/00 flag
                // per aroma; e.g. 02010100 gives two aromas, fan on for the first and off for the
                // second.
                StringBuilder vBuilder = new StringBuilder(v.substring(4));
                int aromaCount = Integer.parseInt(v.substring(0, 2), 16);
                for (int i = 0; i < aromaCount; i++) {
                    // When the data runs short, the remaining aromas are skipped rather than the
                    // loop stopping with an error.
                    if (vBuilder.length() < 2) continue;
                    AromaModel aroma = model.getAromaModel(i);
                    aroma.totalFan = !vBuilder.substring(0, 2).equals("00");
                    vBuilder.delete(0, 2);
                }
            } else if (k.equals("3") && v.length() == 1) {
                // 和终端的锁同步
                model.lock = true;
                model.controlModel.lock = v.equals("1");
            } else if (k.equals("4") && v.length() > 8) {
                // 定时器
                StringBuilder vBuilder = new StringBuilder(v);
                // An 8-digit header ends with the entry count; each entry is then 14 digits:
                // flag/repeat byte, on hour, on minute, off hour, off minute, one unread byte,
                // grade.
                int entryCount = Integer.parseInt(v.substring(6, 8), 16);
                vBuilder.delete(0, 8);
                AromaModel aroma = model.getAromaModel(0);
                for (int i = 0; i < entryCount; i++) {
                    if (vBuilder.length() < 14) continue;
                    // First bit is the enable flag and the other seven become the repeat string,
                    // e.g. 81 gives 10000001, so enabled with repeat 0000001.
                    String bits = HexConver.hexadecimalToBinary(vBuilder.substring(0, 2), 8);
                    DeviceTimeModel timeModel = new DeviceTimeModel();
                    timeModel.aroma = 1;
                    timeModel.index = i + 1;
                    timeModel.timeOnOff = bits.charAt(0) == '1';
                    timeModel.show = true;
                    timeModel.hourOn = Integer.parseInt(vBuilder.substring(2, 4), 16);
                    timeModel.minuteOn = Integer.parseInt(vBuilder.substring(4, 6), 16);
                    timeModel.hourOff = Integer.parseInt(vBuilder.substring(6, 8), 16);
                    timeModel.minuteOff = Integer.parseInt(vBuilder.substring(8, 10), 16);
                    timeModel.repeat = bits.substring(1);
                    timeModel.grade = Integer.parseInt(vBuilder.substring(12, 14), 16);
                    // 若档位不为0，则是普通定时，否则是自定义定时
                    timeModel.grade = Math.max(timeModel.grade, 1);
                    timeModel.customGrade = Integer.parseInt(vBuilder.substring(12, 14), 16) == 0;
                    // The same object goes into both lists, so a change made through one list
                    // shows in the other.
                    aroma.showTimeList.add(timeModel);
                    aroma.allTimeList.add(timeModel);
                    // 删除这一段
                    vBuilder.delete(0, 14);
                }
                workMode = vBuilder.toString();
                while (true) {
                    // Pads allTimeList to five slots with disabled grade-1 entries numbered after
                    // the parsed ones, e.g. two parsed entries add indexes 3, 4 and 5; the padding
                    // is not added to showTimeList and so is never written back.
                    if (aroma.allTimeList.size() < 5) {
                        DeviceTimeModel timeModel = new DeviceTimeModel();
                        timeModel.aroma = 1;
                        timeModel.index = aroma.allTimeList.size() + 1;
                        timeModel.grade = 1;
                        timeModel.repeat = "0000000";
                        aroma.allTimeList.add(timeModel);
                    } else break;
                }
            } else if (k.equals("5") && !v.isEmpty()) {
                // PCB版本和设备版本
                String[] versions = v.split(" ");
                // Anything other than exactly two space-separated parts skips the whole key.
                if (versions.length != 2) {
                    continue;
                }
                model.PCBVersion = versions[0];
                model.equipmentVersion = versions[1];
            } else if (k.equals("6")) {
                // 设备别名
                model.deviceName = v;
            } else if (k.equals("8") && v.length() > 1) {
                // 精油量
                model.oil = true;
                StringBuilder vBuilder = new StringBuilder(v.substring(2));
                // First digit picks the format, the second is the aroma count as one hex digit,
                // and the rest is per-aroma data.
                int aromaCount = Integer.parseInt("0" + v.charAt(1), 16);
                if (v.charAt(0) == '0') {
                    // 百分比
                    model.oilUI = "100";
                    for (int i = 0; i < aromaCount; i++) {
                        if (vBuilder.length() < 2) continue;
                        AromaModel aroma = model.getAromaModel(i);
                        aroma.total = 100;
                        // One byte per aroma out of 100, with E0 read as 0; e.g. 3C gives 60.
                        aroma.remainder = vBuilder.substring(0, 2).equals("E0") ? 0 : Integer.parseInt(vBuilder.substring(0, 2), 16);
                        vBuilder.delete(0, 2);
                    }
                } else if (v.charAt(0) == '7') {
                    // 估算值
                    model.oilUI = "010";
                    boolean needSync = false;
                    for (int i = 0; i < aromaCount; i++) {
                        if (vBuilder.length() < 24) continue;
                        // 24 digits per aroma: total, old amount, remainder and fog rate in
                        // thousandths (4 digits each), then 8 digits of seconds turned into hours.
                        int fog = Integer.parseInt(vBuilder.substring(12, 16), 16);
                        float time = Integer.parseInt(vBuilder.substring(16, 24), 16) / 3600.0f;
                        AromaModel aroma = model.getAromaModel(i);
                        aroma.total = Integer.parseInt(vBuilder.substring(0, 4), 16);
                        aroma.oldOilAmount = Integer.parseInt(vBuilder.substring(4, 8), 16);
                        aroma.remainder = Integer.parseInt(vBuilder.substring(8, 12), 16);
                        aroma.fogAmount = fog / 1000.0f;
                        vBuilder.delete(0, 24);
                        // Oil used is the rounded product of hours and fog rate, e.g. 7200 s (2.0
                        // h) at 1500 (1.5) gives 3, taking a remainder of 40 to 37.
                        int minus = Math.round(time * aroma.fogAmount);
                        // 同步
                        needSync |= minus >= 1;
                        if (needSync) {
                            aroma.remainder = Math.max(aroma.remainder - minus, 0);
                        }
                    }
                    if (needSync) {
                        // Sends the reduced remainders back during the read, before later keys are
                        // parsed; the write sends the elapsed time as zero.
                        writeDeviceProperty(Collections.singletonList("8"));
                    }
                }
            } else if (k.equals("11") && v.length() > 3) {
                // 托盘灯
                model.lampModel.show = true;
                // First byte is the lamp UI type; only type 1 carries a state, read from all
                // remaining digits.
                model.lampModel.ui = Integer.parseInt(v.substring(0, 2), 16);
                if (model.lampModel.ui == 1) {
                    model.lampModel.state = Integer.parseInt(v.substring(2), 16);
                }
            } else if (k.equals("14") && v.length() > 2) {
                // 档位，2 03E8 1F40 07D0 1F40
                model.maxGrade = Integer.parseInt(v.substring(0, 2), 16);
                StringBuilder vBuilder = new StringBuilder(v.substring(2));
                // maxGrade is taken from the data even if fewer blocks follow, so gradeModelList
                // can hold fewer entries than maxGrade.
                for (int i = 0; i < model.maxGrade; i++) {
                    if (vBuilder.length() < 8) continue;
                    GradeModel gradeModel = new GradeModel();
                    gradeModel.work = Integer.parseInt(vBuilder.substring(0, 4), 16);
                    gradeModel.pause = Integer.parseInt(vBuilder.substring(4, 8), 16);
                    model.gradeModelList.add(gradeModel);
                    vBuilder.delete(0, 8);
                }
            } else if (k.equals("15") && v.length() == 24) {
                // 自定义档位和时间范围
                model.custom = true;
                // The first 8 digits (custom work and stop) wait until after the loop; on/off
                // minimum and maximum follow as 4-digit hex values.
                customVal = v.substring(0, 8);
                model.customOnMin = Integer.parseInt(v.substring(8, 12), 16);
                model.customOnMax = Integer.parseInt(v.substring(12, 16), 16);
                model.customOffMin = Integer.parseInt(v.substring(16, 20), 16);
                model.customOffMax = Integer.parseInt(v.substring(20, 24), 16);
            } else if (k.equals("20")) {
                // 设备标签
                StringBuilder vBuilder = new StringBuilder();
                // The label is UTF-8 in hex, cut at the first 00 byte or at an odd trailing digit;
                // an empty result leaves the previous deviceLabel in place.
                for (int i = 0; i < v.length(); i += 2) {
                    if (i + 2 > v.length()) break;
                    String byteHex = v.substring(i, i + 2);
                    if (byteHex.equals("00")) break;
                    vBuilder.append(byteHex);
                }
                if (vBuilder.length() > 0) {
                    byte[] bytes = HexConver.hexStringToByteArray(vBuilder.toString());
                    model.deviceLabel = new String(bytes, StandardCharsets.UTF_8);
                }
            }
        }

        if (!customVal.isEmpty()) {
            // 自定义档位和时间范围
            for (AromaModel aroma : model.aromaModelList) {
                for (DeviceTimeModel time : aroma.allTimeList) {
                    // Every timer of every aroma, padding included, gets the same work and stop
                    // values whatever order the keys came in.
                    time.customWork = Integer.parseInt(customVal.substring(0, 4), 16);
                    time.customStop = Integer.parseInt(customVal.substring(4, 8), 16);
                }
            }
        }

        // oilUI 010 can only come from the estimated branch of key 8, since it is reset to 000 at
        // the start.
        if ("010".equals(model.oilUI)) {
            // 计算每天喷雾时间
            for (int i = 0; i < model.aromaModelList.size(); i++) {
                model.aromaModelList.get(i).totalFog = true;
                CalculateModel.dayCalculate(i);
            }
        }
    }

    /**
     * Only IDs with a branch and a non-empty encoding reach the map, in list order; the request is
     * asynchronous and only reports through a toast.
     */
    public static void writeDeviceProperty(List<String> propertyIds) {
        DeviceInfoModel model = DeviceInfoModel.getInstance();

        JSONObject propertyMap = new JSONObject();
        for (String propertyID : propertyIds) {
            StringBuilder builder = new StringBuilder();
            if (propertyID.equals("1")) {
                // 总控制
                builder.append(model.controlModel.onOff ? "1" : "0");
            } else if (propertyID.equals("2")) {
                // 风扇
                builder.append(HexConver.intToHexadecimal(model.aromaModelList.size(), 2));
                // Mirrors the read layout: count, a fixed 01 in the place the read skips, then one
                // flag per aroma.
                builder.append("01");
                for (AromaModel aroma : model.aromaModelList) {
                    builder.append(aroma.totalFan ? "01" : "00");
                }
            } else if (propertyID.equals("3")) {
                // 和终端的锁同步
                builder.append(model.controlModel.lock ? 1 : 0);
            } else if (propertyID.equals("4")) {
                // 定时器
                builder.append("010000");
                // Rebuilt from showTimeList only, after a fixed 010000 header, so the padding
                // slots are not sent.
                builder.append(HexConver.intToHexadecimal(model.getAromaModel(0).showTimeList.size(), 2));
                for (DeviceTimeModel timeModel : model.getAromaModel(0).showTimeList) {
                    // Enable flag plus seven repeat bits make one byte, e.g. true and 0000001 give
                    // 81.
                    builder.append(HexConver.binaryToHexadecimal((timeModel.timeOnOff ? "1" : "0") + timeModel.repeat, 2));
                    builder.append(HexConver.intToHexadecimal(timeModel.hourOn, 2));
                    builder.append(HexConver.intToHexadecimal(timeModel.minuteOn, 2));
                    builder.append(HexConver.intToHexadecimal(timeModel.hourOff, 2));
                    builder.append(HexConver.intToHexadecimal(timeModel.minuteOff, 2));
                    // The byte the read does not use is always sent as 01.
                    builder.append("01");
                    builder.append(timeModel.customGrade ? "00" : HexConver.intToHexadecimal(timeModel.grade, 2));
                }
                builder.append(workMode);
            } else if (propertyID.equals("6")) {
                // 设备别名
                propertyMap.put(propertyID, model.deviceName);
            } else if (propertyID.equals("8")) {
                // 精油量
                if ("010".equals(model.oilUI)) {
                    // 同步精油量
                    builder.append("7");
                    builder.append(HexConver.intToHexadecimal(model.aromaModelList.size(), 1));
                    for (int i = 0; i < model.aromaModelList.size(); i++) {
                        AromaModel aroma = model.aromaModelList.get(i);
                        int fogAmount = Math.round(aroma.fogAmount * 1000);
                        // Fog rate goes back to thousandths, capped so it fits four hex digits;
                        // e.g. 1.5 gives 1500, encoded as 05DC.
                        fogAmount = Math.min(fogAmount, 65535);
                        builder.append(HexConver.intToHexadecimal(aroma.total, 4));
                        builder.append(HexConver.intToHexadecimal(aroma.oldOilAmount, 4));
                        builder.append(HexConver.intToHexadecimal(aroma.remainder, 4));
                        builder.append(HexConver.intToHexadecimal(fogAmount, 4));
                        builder.append("00000000");
                    }
                }
            } else if (propertyID.equals("10")) {
                // 设备时间
                String formatDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                // Seven bytes: two-digit year, month, day, weekday with Sunday as 0, hour, minute,
                // second.
                builder.append(HexConver.intToHexadecimal(Integer.parseInt(formatDate.substring(2, 4)), 2));
                builder.append(HexConver.intToHexadecimal(Integer.parseInt(formatDate.substring(4, 6)), 2));
                builder.append(HexConver.intToHexadecimal(Integer.parseInt(formatDate.substring(6, 8)), 2));
                builder.append(HexConver.intToHexadecimal(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, 2));
                builder.append(HexConver.intToHexadecimal(Integer.parseInt(formatDate.substring(8, 10)), 2));
                builder.append(HexConver.intToHexadecimal(Integer.parseInt(formatDate.substring(10, 12)), 2));
                builder.append(HexConver.intToHexadecimal(Integer.parseInt(formatDate.substring(12, 14)), 2));
            } else if (propertyID.equals("11")) {
                // 托盘灯控制
                builder.append(HexConver.intToHexadecimal(model.lampModel.ui, 2));
                if (model.lampModel.ui == 1) {
                    // Only on/off is sent: any positive state becomes 01.
                    builder.append(model.lampModel.state > 0 ? "01" : "00");
                }
            } else if (propertyID.equals("15")) {
                // 自定义档位和时间范围
                if (!model.getAromaModel(0).showTimeList.isEmpty()) {
                    // Work and stop come from the first shown timer, since a read gives all timers
                    // the same values; with no shown timers key 15 is left out.
                    DeviceTimeModel timeModel = model.getAromaModel(0).showTimeList.get(0);
                    builder.append(HexConver.intToHexadecimal(timeModel.customWork, 4));
                    builder.append(HexConver.intToHexadecimal(timeModel.customStop, 4));
                    builder.append(HexConver.intToHexadecimal(model.customOnMin, 4));
                    builder.append(HexConver.intToHexadecimal(model.customOnMax, 4));
                    builder.append(HexConver.intToHexadecimal(model.customOffMin, 4));
                    builder.append(HexConver.intToHexadecimal(model.customOffMax, 4));
                }
            } else if (propertyID.equals("20")) {
                // 设备标签
                builder.append(HexConver.bytesToString(model.deviceLabel.getBytes(StandardCharsets.UTF_8)));
                // Padded with 00 to at least 32 hex digits (16 bytes); longer labels go at full
                // length.
                while (true) {
                    if (builder.length() >= 32) break;
                    builder.append("00");
                }
            }
            if (builder.length() > 0) {
                propertyMap.put(propertyID, builder.toString().toUpperCase());
            }
        }
        // The last activity in the global list supplies strings and toasts, so that list must not
        // be empty.
        AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
        // Offline means a toast and no request; online with an empty map sends nothing.
        if (model.state) {
            if (!propertyMap.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mac", model.mac);
                jsonObject.put("propertyMap", propertyMap);

                NetworkManager.getInstance().requestApi.cyDeviceControl(jsonObject, Body.headerObject()).enqueue(new Callback<BackDataModel>() {
                    @Override
                    public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                        if (response.body() == null) return;
                        // Calls that include time sync stay silent, as do responses with no body.
                        if (propertyIds.contains("10")) return;

                        // Code 200 shows the local success string; any other code shows the
                        // server's message.
                        String msg = response.body().code == 200 ? activity.getString(R.string.set_success) : response.body().message;
                        if (!activity.getClass().toString().endsWith("AddSuccessActivity")) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BackDataModel> call, Throwable t) {

                    }
                });

            }
        } else {
            Toast.makeText(activity, R.string.offline, Toast.LENGTH_SHORT).show();
        }
    }

}
