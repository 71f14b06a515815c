/*
 * Builds a property object from the shared DeviceInfoModel for the requested keys and sends it to
 * the cloud with the device's iotId. The result is reported as a toast on the front activity.
 * value() encodes each key: fixed keys map to the switch, the name, the lamp or per-aroma arrays,
 * and any key in aromaKey encodes that aroma's shown timers. It is the write side of SIMDataModel,
 * which reads the same keys.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ak 云端属性写入。键：A 总开关(boolean)，B {name, label}，E {ui, state}，S [油名]，J [{total, remainder, oldAmount}]，
 * a [{fog, day}]，L [{fan, fog}]，aromaKey[i] 第 i 个香型的定时 [{index, timeOnOff, repeat, hourOn, minuteOn,
 * hourOff, minuteOff, grade, customGrade, customWork, customStop}]；数组下标为香型序号（从 0 开始）。
 * 只读键（设备详情）：O oilUI，G [{work, pause}]，K {onMin, onMax, offMin, offMax}，V {pcb, mcu}
 */
public class WifiDataModel {
    /**
     * Position in this array is the aroma index. SIMDataModel reads timers and value() writes them
     * with the same mapping, so reordering the array would move timers between aromas.
     */
    public static String[] aromaKey = {"C", "D", "F", "H", "I", "M", "N", "P"};

    // keys 为 '~' 分隔的属性键，空段跳过
    public static void writeWifiData(String keys) {
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        JSONObject properties = new JSONObject();
        // For example, "A~C" sends the switch and aroma 0's timers. Empty segments are skipped,
        // and a key value() does not know yields null and is left out.
        for (String key : keys.split("~")) {
            Object value = key.isEmpty() ? null : value(model, key);
            if (value != null) properties.put(key, value);
        }
        // The front activity is the last one in Global's list, which must not be empty. It is
        // captured once and also used for the later response toast.
        AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
        // An offline device gets a toast and no request; this check runs after the properties are
        // built.
        if (!model.state) {
            Toast.makeText(activity, R.string.offline, Toast.LENGTH_SHORT).show();
            return;
        }
        // Nothing is sent when no key produced a value.
        if (properties.isEmpty()) return;
        Body body = new Body();
        body.add("iotId", model.iotId);
        body.add("properties", properties);
        NetworkManager.getInstance().requestApi.setDeviceProperty(body, Body.headerObject()).enqueue(new Callback<BackDataModel>() {
            @Override
            public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                // No toast is shown for an empty body or when the captured activity is the
                // add-success page. Otherwise code 200 shows the success text, and any other code
                // shows the server's message.
                if (response.body() == null || activity.getClass().getSimpleName().equals("AddSuccessActivity")) return;
                String msg = response.body().code == 200 ? activity.getString(R.string.set_success) : response.body().message;
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }

            // A network failure gives the user no feedback.
            @Override
            public void onFailure(Call<BackDataModel> call, Throwable t) {
            }
        });
    }

    private static Object value(DeviceInfoModel model, String key) {
        // One array is shared by the list cases, and each case that fills it returns it right
        // away.
        JSONArray array = new JSONArray();
        switch (key) {
            case "A":
                return model.controlModel.onOff;
            case "B":
                JSONObject name = new JSONObject();
                // The name sent is appendName followed by deviceName.
                name.put("name", model.appendName + model.deviceName);
                name.put("label", model.deviceLabel);
                return name;
            case "E":
                JSONObject lamp = new JSONObject();
                lamp.put("ui", model.lampModel.ui);
                lamp.put("state", model.lampModel.state);
                return lamp;
            case "S":
                for (AromaModel aroma : model.aromaModelList) array.add(aroma.name);
                return array;
            case "J":
                for (AromaModel aroma : model.aromaModelList) {
                    JSONObject o = new JSONObject();
                    o.put("total", aroma.total);
                    o.put("remainder", aroma.remainder);
                    o.put("oldAmount", aroma.oldOilAmount);
                    array.add(o);
                }
                return array;
            case "a":
                for (AromaModel aroma : model.aromaModelList) {
                    JSONObject o = new JSONObject();
                    o.put("fog", aroma.fogAmount);
                    o.put("day", aroma.day);
                    array.add(o);
                }
                return array;
            case "L":
                for (AromaModel aroma : model.aromaModelList) {
                    JSONObject o = new JSONObject();
                    o.put("fan", aroma.totalFan);
                    o.put("fog", aroma.totalFog);
                    array.add(o);
                }
                return array;
        }
        // Any other key is looked up in aromaKey. For example, F gives aroma 2, and a key outside
        // the list returns null.
        int i = Arrays.asList(aromaKey).indexOf(key);
        if (i < 0) return null;
        // Only shown timers are sent, each with its slot index, so readTimers can put each one
        // back in its slot.
        for (DeviceTimeModel time : model.getAromaModel(i).showTimeList) {
            if (!time.show) continue;
            JSONObject o = new JSONObject();
            o.put("index", time.index);
            o.put("timeOnOff", time.timeOnOff);
            o.put("repeat", time.repeat);
            o.put("hourOn", time.hourOn);
            o.put("minuteOn", time.minuteOn);
            o.put("hourOff", time.hourOff);
            o.put("minuteOff", time.minuteOff);
            o.put("grade", time.grade);
            o.put("customGrade", time.customGrade);
            o.put("customWork", time.customWork);
            o.put("customStop", time.customStop);
            array.add(o);
        }
        return array;
    }
}
