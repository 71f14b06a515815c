package com.VALREVIO.ChengHao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Service.MyService;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import cloud.CloudServer;

/** Test helper: Robolectric keeps static state between tests, so each test starts with fresh app singletons, service and cloud. */
public final class AppReset {
    private AppReset() {
    }

    public static void singletons() {
        for (Class<?> c : new Class<?>[]{Global.class, DeviceInfoModel.class, BluetoothManager.class,
                DevicePropertyLocal.class, UserInfoModel.class, NetworkManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    // Binds the app to a fresh MyService, as the system would.
    public static void service() {
        Application app = RuntimeEnvironment.getApplication();
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(new Intent()));
    }

    // Starts a cloud stand-in on a free port and points both of the app's host settings at it.
    public static CloudServer cloud() throws IOException {
        CloudServer cloud = CloudServer.start(0);
        System.setProperty("cloud.host", cloud.url());
        System.setProperty("cloud.europe.host", cloud.url());
        return cloud;
    }
}
