/*
 * Keeps one RequestApi bound to the host that was picked from the dial code when initRequest ran.
 * initRequest must run before requestApi is used, because requestApi is null until then.
 */
package com.VALREVIO.ChengHao.WifiVersion.Networking;

import android.os.Handler;
import android.os.Looper;

import com.VALREVIO.ChengHao.Other.Global;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the cloud service. Hosts come from the system properties "cloud.host" and
 * "cloud.europe.host"; dial codes of ITU zones 3 and 4 (+3x, +4x: Europe) use the Europe host.
 */
public class NetworkManager {
    private static NetworkManager instance;
    public static String host;
    public static String europeHost;
    public RequestApi requestApi;

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                instance = new NetworkManager();
            }
        }
        return instance;
    }

    public static String MAIN_HOST() {
        host = System.getProperty("cloud.host");
        europeHost = System.getProperty("cloud.europe.host");
        String areaCode = Global.getInstance().areaCode;
        // Example: areaCode "+44" picks europeHost and "+86" picks host. The properties are read
        // again and the static fields overwritten on every call.
        return areaCode.startsWith("+3") || areaCode.startsWith("+4") ? europeHost : host;
    }

    public static String CONFIG_URL() {
        return MAIN_HOST() + "/config";
    }

    public void initRequest() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Callbacks are posted to the main looper, so activities can update views in them.
        // LONG_OR_DOUBLE turns untyped integral numbers in data into Long, so an id of 12 is
        // serialized again as 12 rather than 12.0.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MAIN_HOST() + "/")
                .callbackExecutor(handler::post)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()))
                .build();
        requestApi = retrofit.create(RequestApi.class);
    }
}
