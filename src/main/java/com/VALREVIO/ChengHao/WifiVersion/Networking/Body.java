/*
 * Builds request bodies as a JSON envelope of appKey, version and a nested data object, plus the
 * header objects sent with requests. add and addAll write into data rather than the top level.
 */
package com.VALREVIO.ChengHao.WifiVersion.Networking;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.alibaba.fastjson.JSONObject;

public class Body extends JSONObject {
    private final JSONObject jsonObject;

    public Body() {
        jsonObject = new JSONObject();

        put("appKey", "YOUR_APP_KEY");
        put("version", "1.0");
        // The envelope holds the same object that add and addAll write to, so fields added later
        // still appear under data.
        put("data", jsonObject);
    }

    public void add(String key, Object value) {
        jsonObject.put(key, value);
    }

    public void addAll(JSONObject json) {
        // Keys already present in data are overwritten by the incoming values.
        for (String key : json.keySet()) {
            jsonObject.put(key, json.get(key));
        }
    }

    public static JSONObject headerObject() {
        JSONObject header = new JSONObject();
        header.put("lang", Global.getInstance().languageModel.fileName);
        // Authorization is sent only when a non-empty token is held; headerLanguage builds the
        // same header without it.
        if (UserInfoModel.getInstance().authorization != null && !UserInfoModel.getInstance().authorization.isEmpty()) {
            header.put("Authorization", UserInfoModel.getInstance().authorization);
        }
        return header;
    }

    public static JSONObject headerLanguage() {
        JSONObject header = new JSONObject();
        header.put("lang", Global.getInstance().languageModel.fileName);
        return header;
    }
}
