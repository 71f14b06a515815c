/*
 * Holds the tray lamp state and sends it over Bluetooth either as a raw four-byte command or as a
 * gw property object that carries the current encryption flag and MAC.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.Light;
import com.VALREVIO.ChengHao.Other.HexConver;

public class LampModel {
    // 托盘灯界面展示
    public boolean show;
    // 灯的状态
    public int state;
    public int ui;

    // 托盘灯
    public void writeLamp() {
        // Command byte 49, then ui; byte 2 stays 0 and state goes in byte 3, truncated to one
        // byte.
        byte[] bytes = new byte[4];
        bytes[0] = 49;
        bytes[1] = (byte) ui;
        bytes[3] = (byte) state;
        BluetoothManager.getInstance().writeData(bytes);
    }

    public void writeGwLamp() {
        DevicePropertyLocal deviceStatus = new DevicePropertyLocal();
        deviceStatus.setEncrypt(DevicePropertyLocal.instance.isEncrypt());
        deviceStatus.setMac(DevicePropertyLocal.instance.getMac());

        Light light = new Light();
        light.setSupportLight(true);
        // Only on/off reaches the gw device: any positive state turns the light on.
        light.setLightOn(state > 0);
        deviceStatus.setLight(light);

        byte[] data = deviceStatus.toByteArray();
        Log.d("Scent", "writeSwitch -> " + HexConver.bytesToString(data));
        BluetoothManager.getInstance().writeGwData(data);
    }

}
