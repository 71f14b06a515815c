/*
 * Fills the shared DeviceInfoModel singleton from a cloud device's property object. It first
 * resets feature flags, lists and sub-models to their defaults. Each optional property key then
 * turns on its feature and copies its values, and a missing key leaves the default in place.
 * Per-aroma arrays are matched to aroma index by array position through getAromaModel. Timers for
 * aroma i come from the key WifiDataModel.aromaKey[i], the same mapping WifiDataModel.value() uses
 * when writing.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 用 ak 云端设备详情填充 DeviceInfoModel（键的含义见 WifiDataModel）；键存在即表示设备支持该功能
 */
public class SIMDataModel {

    /**
     * Precondition: data.properties must be non-null, because every key is read from it without a
     * check. iotId is replaced only when the data carries one, so a null id keeps the previous
     * one.
     */
    public static void initSIMData(AliDeviceDataModel data) {
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        JSONObject p = data.properties;
        model.blueVersion = 0;
        model.reply = false;
        model.hidVersion = true;
        model.lock = false;
        model.fan = false;
        model.oil = false;
        model.custom = false;
        model.battery = false;
        model.roundBattery = false;
        // Both lists are cleared before refilling, because the loops below append to them or index
        // into them.
        model.gradeModelList.clear();
        model.aromaModelList.clear();
        model.lampModel = new LampModel();
        model.controlModel = new TotalControlModel();
        model.oilUI = "000";
        model.maxGrade = 1;
        if (data.iotId != null) model.iotId = data.iotId;

        JSONObject name = p.getJSONObject("B");
        // The name falls back to the cloud deviceName when B is absent, and the label falls back
        // to an empty string when B or its label is missing.
        model.setDeviceName(name != null ? name.getString("name") : data.deviceName);
        model.deviceLabel = name != null && name.getString("label") != null ? name.getString("label") : "";
        // The master switch is shown only when A exists, even if its value is false.
        if (p.containsKey("A")) {
            model.controlModel.show = true;
            model.controlModel.onOff = p.getBooleanValue("A");
        }
        JSONObject lamp = p.getJSONObject("E");
        if (lamp != null) {
            model.lampModel.show = true;
            model.lampModel.ui = lamp.getIntValue("ui");
            model.lampModel.state = lamp.getIntValue("state");
        }
        // Oil names fill aromas by position, and a null entry becomes an empty name.
        JSONArray array = p.getJSONArray("S");
        for (int i = 0; array != null && i < array.size(); i++) {
            String oilName = array.getString(i);
            model.getAromaModel(i).name = oilName == null ? "" : oilName;
        }
        array = p.getJSONArray("L");
        // Fan support depends only on L being present, so an empty array still sets it to true.
        model.fan = array != null;
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            model.getAromaModel(i).totalFan = o.getBooleanValue("fan");
            model.getAromaModel(i).totalFog = o.getBooleanValue("fog");
        }
        array = p.getJSONArray("J");
        // Oil support follows the same rule, using the presence of J.
        model.oil = array != null;
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            AromaModel aroma = model.getAromaModel(i);
            aroma.total = o.getIntValue("total");
            aroma.remainder = o.getIntValue("remainder");
            aroma.oldOilAmount = o.getIntValue("oldAmount");
        }
        // The a array carries the fog amount and day count for each aroma, and it sets no feature
        // flag.
        array = p.getJSONArray("a");
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            model.getAromaModel(i).fogAmount = o.getFloatValue("fog");
            model.getAromaModel(i).day = o.getIntValue("day");
        }
        // oilUI keeps "000" unless O is present.
        if (p.getString("O") != null) model.oilUI = p.getString("O");
        array = p.getJSONArray("G");
        for (int i = 0; array != null && i < array.size(); i++) {
            GradeModel grade = new GradeModel();
            grade.work = array.getJSONObject(i).getIntValue("work");
            grade.pause = array.getJSONObject(i).getIntValue("pause");
            model.gradeModelList.add(grade);
        }
        // With three G entries, for example, maxGrade becomes 3; with none it keeps the default of
        // 1.
        if (!model.gradeModelList.isEmpty()) model.maxGrade = model.gradeModelList.size();
        // When K is present, custom timing is enabled and its on and off ranges are copied.
        JSONObject custom = p.getJSONObject("K");
        if (custom != null) {
            model.custom = true;
            model.customOnMin = custom.getIntValue("onMin");
            model.customOnMax = custom.getIntValue("onMax");
            model.customOffMin = custom.getIntValue("offMin");
            model.customOffMax = custom.getIntValue("offMax");
        }
        // hidVersion starts true and becomes false only when V supplies the pcb and mcu version
        // strings.
        JSONObject version = p.getJSONObject("V");
        if (version != null) {
            model.hidVersion = false;
            model.PCBVersion = version.getString("pcb");
            model.equipmentVersion = version.getString("mcu");
        }

        // This call is made only for its effect on the aroma list; the returned model is not used.
        model.getAromaModel(0);
        // The key order sets the aroma: C is aroma 0, D is aroma 1, and so on through P as aroma
        // 7.
        for (int i = 0; i < WifiDataModel.aromaKey.length; i++) {
            array = p.getJSONArray(WifiDataModel.aromaKey[i]);
            if (array != null) readTimers(model.getAromaModel(i), array);
        }
        // After the timers are read, each aroma's allTimeList is padded to five slots, numbering
        // on from the last one. For example, two read timers get placeholders with index 3, 4 and
        // 5. The placeholders are added after readTimers, so they are not added to showTimeList.
        for (AromaModel aroma : model.aromaModelList) {
            while (aroma.allTimeList.size() < 5) {
                DeviceTimeModel time = new DeviceTimeModel();
                time.clear();
                time.aroma = aroma.index;
                time.index = aroma.allTimeList.size() + 1;
                aroma.allTimeList.add(time);
            }
        }
        // manyAroma is true only when more than one aroma exists after all the arrays and timers
        // above have been applied.
        model.manyAroma = model.aromaModelList.size() > 1;

        // Day calculation runs for each aroma only when oilUI is exactly "010".
        if ("010".equals(model.oilUI)) {
            for (int i = 0; i < model.aromaModelList.size(); i++) CalculateModel.dayCalculate(i);
        }
    }

    // 按 index（从 1 开始）放入 allTimeList，空位用未显示的占位补齐；showTimeList 为同一批对象
    private static void readTimers(AromaModel aroma, JSONArray array) {
        // Each timer goes to slot index - 1. Entries with an index below 1 are skipped, and a
        // later entry with the same index replaces an earlier one.
        for (int n = 0; n < array.size(); n++) {
            JSONObject o = array.getJSONObject(n);
            DeviceTimeModel time = new DeviceTimeModel();
            time.index = o.getIntValue("index");
            if (time.index < 1) continue;
            time.aroma = aroma.index;
            time.show = true;
            time.timeOnOff = o.getBooleanValue("timeOnOff");
            if (o.getString("repeat") != null) time.repeat = o.getString("repeat");
            time.hourOn = o.getIntValue("hourOn");
            time.minuteOn = o.getIntValue("minuteOn");
            time.hourOff = o.getIntValue("hourOff");
            time.minuteOff = o.getIntValue("minuteOff");
            // A grade that is 0 or missing is raised to 1.
            time.grade = Math.max(o.getIntValue("grade"), 1);
            time.customGrade = o.getBooleanValue("customGrade");
            time.customWork = o.getIntValue("customWork");
            time.customStop = o.getIntValue("customStop");
            // Gaps before the index are filled with fresh models. For example, reading index 3
            // into an empty list adds slots 1, 2 and 3, and slot 3 is then replaced by the timer.
            while (aroma.allTimeList.size() < time.index) {
                DeviceTimeModel empty = new DeviceTimeModel();
                empty.aroma = aroma.index;
                empty.index = aroma.allTimeList.size() + 1;
                aroma.allTimeList.add(empty);
            }
            aroma.allTimeList.set(time.index - 1, time);
        }
        // Shown timers are added in slot order, not in the order they arrived in the array.
        for (DeviceTimeModel time : aroma.allTimeList) {
            if (time.show) aroma.showTimeList.add(time);
        }
    }
}
