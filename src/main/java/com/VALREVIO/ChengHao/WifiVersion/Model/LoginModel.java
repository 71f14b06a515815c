package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONObject;

/** data of the login reply. */
public class LoginModel {
    public int sysUserId;
    public JSONObject jwtAuthenticationDto;
}
