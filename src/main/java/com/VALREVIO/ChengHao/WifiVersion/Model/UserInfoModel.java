/*
 * Keeps the logged-in user's profile and credentials in one shared instance. initData fills the
 * profile from a user JSON string. setAuthorization reads the login reply, keeps its token and
 * user id and saves both to the UserData preferences. Body.headerObject later reads authorization
 * from this instance.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.regex.Pattern;

public class UserInfoModel {
    private static UserInfoModel instance;
    public int sysUserId;
    public String authorization;
    public String token;

    public String homeId;
    public String name;
    public String nickName = "";
    public String mobile = "";
    public String email = "";
    public String headPic = "";

    /**
     * Creates the instance on the first call and hands back that same one on later calls.
     */
    public static UserInfoModel getInstance() {
        if (instance == null) {
            synchronized (UserInfoModel.class) {
                instance = new UserInfoModel();
            }
        }
        return instance;
    }

    public void initData(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);

        name = jsonObject.getString("username");
        // Without a nickname key the username is used as the nickname.
        nickName = jsonObject.containsKey("nickname") ? jsonObject.getString("nickname") : name;
        if (jsonObject.containsKey("mobile")) {
            String mobileValue = jsonObject.getString("mobile");
            // A value made only of digits with an optional leading sign is taken as a phone number
            // and loses as many leading characters as areaCode has (all of a shorter one). Anything
            // else is stored as the email.
            String regex = "^[-\\+]?[\\d]*$";
            if (Pattern.compile(regex).matcher(mobileValue).matches()) {
                // With an areaCode of length 2, +123456 becomes 23456.
                mobile = mobileValue.substring(Math.min(Global.getInstance().areaCode.length(), mobileValue.length()));
                email = "";
            } else {
                email = mobileValue;
                mobile = "";
            }
        }
        // An email key overrides whatever the mobile branch stored.
        if (jsonObject.containsKey("email")) email = jsonObject.getString("email");
        // The avatar path is joined to the host with a slash.
        if (jsonObject.containsKey("avatar")) headPic = NetworkManager.MAIN_HOST() + "/" + jsonObject.getString("avatar");
    }

    public void setAuthorization(Context context, BackDataModel model) {
        // The model's JSON text is mapped by Gson onto LoginModel to reach the user id and the
        // jwtAuthenticationDto object.
        LoginModel response = new Gson().fromJson(model.getJSONString(), LoginModel.class);
        sysUserId = response.sysUserId;

        // Without a token key, authorization keeps its earlier value, and that earlier value is
        // what gets saved.
        if (response.jwtAuthenticationDto.containsKey("token")) authorization = response.jwtAuthenticationDto.getString("token");

        SharedPreferences sp = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("authorization", authorization);
        editor.putInt("sysUserId", sysUserId);
        // apply writes to storage in the background; the in-memory fields are already set by this
        // point.
        editor.apply();
    }
}
