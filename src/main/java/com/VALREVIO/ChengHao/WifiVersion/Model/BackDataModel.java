package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

/** Reply envelope of every cloud call: {code, message, data}. */
public class BackDataModel {
    public int code;
    public String message;
    public Object data;

    public JSONObject getJSONData() {
        return JSONObject.parseObject(getJSONString());
    }

    public String getJSONString() {
        return new Gson().toJson(data);
    }
}
