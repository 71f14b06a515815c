package com.VALREVIO.ChengHao;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.lang.reflect.Field;

/** Test helper: Robolectric keeps static state between tests, so each test starts with fresh app singletons. */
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
}
