/*
 * Builds a model from one cloud detail JSON object, filling defaults where keys are missing and
 * returning null for a null input.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.alibaba.fastjson.JSONObject;

/**
 * ak 云端设备详情（".../appYDetail" 的 data）：iotId、rssi、imgId 和 properties（键与 WifiDataModel 相同）
 */
public class AliDeviceDataModel {
    public String iotId;
    public String deviceName;   // 去掉 SA_/SE_ 前缀后的名字
    public int rssi;
    public String imgId;
    public JSONObject properties;

    public static AliDeviceDataModel aliDeviceData(JSONObject json) {
        if (json == null) return null;
        AliDeviceDataModel model = new AliDeviceDataModel();
        model.iotId = json.getString("iotId");
        model.rssi = json.getIntValue("rssi");
        model.imgId = json.containsKey("imgId") ? json.getString("imgId") : "0";
        model.properties = json.getJSONObject("properties");
        // An empty object replaces missing properties so the lookup below and later reads do not
        // hit null.
        if (model.properties == null) model.properties = new JSONObject();
        JSONObject name = model.properties.getJSONObject("B");
        String fullName = name != null && name.getString("name") != null ? name.getString("name") : "";
        // Example: "SE_Diffuser" becomes "Diffuser"; a missing B entry or name gives "".
        model.deviceName = fullName.startsWith("SA_") || fullName.startsWith("SE_") ? fullName.substring(3) : fullName;
        return model;
    }
}
