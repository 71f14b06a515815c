/*
 * Holds one device's fields for a device list and derives display values from them: a name without
 * its prefix, a signal icon from rssi and a product image URL from a hex product id.
 * groupDeviceList builds instances from a server JSON array, while rssi, name and image are set
 * separately through their own members.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GroupDeviceModel {
    public String iotId;
    public String mac;
    public int status;

    public String deviceName = "";
    public String product = "WIFI";
    public String imageUrl = "";

    public int deviceSource;

    public int rssi;

    public void setDeviceName(String name) {
        // Both prefixes are three characters long, so substring(3) drops exactly the prefix;
        // SA_Lamp becomes Lamp.
        if (name.startsWith("SA_") || name.startsWith("SE_")) {
            deviceName = name.substring(3);
        } else {
            deviceName = name;
        }
    }

    public static List<GroupDeviceModel> groupDeviceList(JSONArray jsonArray) {
        List<GroupDeviceModel> dataList = new ArrayList<>();

        for (Object element : jsonArray) {
            // Each element is written out with Gson and read back with fastjson, so whatever type
            // the element has, it ends up as a JSONObject.
            String jsonString = new Gson().toJson(element);
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            GroupDeviceModel item = new GroupDeviceModel();
            item.iotId = jsonObject.getString("sno");
            item.mac = jsonObject.getString("mac");
            item.status = jsonObject.getIntValue("onlineStatus");
            // Replaces the WIFI default, with null when the key is absent.
            item.product = jsonObject.getString("product");
            item.deviceSource = jsonObject.getIntValue("deviceSource");
            dataList.add(item);
        }

        return dataList;
    }

    /**
     * Two ranges share each icon: up to 7 or 100 to 122 gives signal1, 8 to 15 or 123 to 145 gives
     * signal2, 16 to 23 or 146 to 168 gives signal3, and any other value gives signal4. For
     * example rssi 130 gives signal2 and 50 gives signal4.
     */
    public int getRssiImage() {
        if (rssi <= 7 || (rssi >= 100 && rssi <= 122)) {
            return R.drawable.signal1;
        } else if ((rssi >= 8 && rssi <= 15) || (rssi >= 123 && rssi <= 145)) {
            return R.drawable.signal2;
        } else if ((rssi >= 16 && rssi <= 23) || (rssi >= 146 && rssi <= 168)) {
            return R.drawable.signal3;
        } else {
            return R.drawable.signal4;
        }
    }

    public void setImageUrl(String pid) {
        if (pid == null || pid.isEmpty()) {
            imageUrl = "";
            return;
        }
        // Only the part before the first dot is kept and read as hexadecimal, so 1A.3 becomes 1A,
        // then 26, giving /productImage/26.png; a part that is not hex throws
        // NumberFormatException.
        if (pid.contains(".")) {
            pid = pid.substring(0, pid.indexOf("."));
        }
        // An id of 0 leaves imageUrl as it was.
        if (pid.equals("0")) return;
        int productNumber = Integer.parseInt(pid, 16);
        imageUrl = NetworkManager.MAIN_HOST() + "/productImage/" + productNumber + ".png";
    }
}
