/*
 * Holds the master control flags and sends them over Bluetooth. writeTotalControl packs lamp,
 * demo, fan and on/off into a two-byte command. writeSwitch and writeLock each send one field
 * through a gw property object carrying the current encryption flag and MAC.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.HexConver;

public class TotalControlModel {
    // 是否显示总控制
    public boolean show;
    // 灯
    public boolean lamp;
    // 演示模式
    public boolean demo;
    // 风扇
    public boolean fan;
    // 总控制ON/OFF
    public boolean onOff;
    // 和终端的锁同步
    public boolean lock;

    // 总控制
    public void writeTotalControl() {
        byte[] bytes = new byte[2];
        bytes[0] = 45;
        // 二进制位：灯, 1, 演示模式, 风扇, 开关
        String binary = new StringBuffer().append(this.lamp ? 1 : 0).append(1).append(this.demo ? 1 : 0).append(this.fan ? 1 : 0).append(this.onOff ? 1 : 0).toString();
        int value = Integer.parseInt(binary, 2);
        bytes[1] = (byte) value;
        BluetoothManager.getInstance().writeData(bytes);

    }

    public void writeSwitch() {
        DevicePropertyLocal deviceStatus = new DevicePropertyLocal();
        deviceStatus.setEncrypt(DevicePropertyLocal.instance.isEncrypt());
        deviceStatus.setMac(DevicePropertyLocal.instance.getMac());
        // Only on/off is sent here; lamp, demo and fan are used only by writeTotalControl.
        deviceStatus.setOn(this.onOff);

        byte[] data = deviceStatus.toByteArray();
        Log.d("Scent", "writeSwitch -> " + HexConver.bytesToString(data));
        BluetoothManager.getInstance().writeGwData(data);
    }

    public void writeLock() {
        DevicePropertyLocal deviceStatus = new DevicePropertyLocal();
        deviceStatus.setEncrypt(DevicePropertyLocal.instance.isEncrypt());
        deviceStatus.setMac(DevicePropertyLocal.instance.getMac());
        // The lock field is sent with supportLock set to true.
        deviceStatus.setSupportLock(true);
        deviceStatus.setLock(lock);

        byte[] data = deviceStatus.toByteArray();
        Log.d("Scent", "writeLock -> " + HexConver.bytesToString(data));
        BluetoothManager.getInstance().writeGwData(data);
    }
}
