/*
 * Wraps a scanned BluetoothDevice with its address, display name, and the protocol version and pid
 * read from its manufacturer data.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/**
 * 搜索到的蓝牙设备
 */
@SuppressLint("MissingPermission")
public class DeviceModel {
    public BluetoothDevice device;
    public String name;
    public String address;
    public String version = "";
    public String mf;
    public boolean isEncrypt;
    public int pid;

    public DeviceModel(BluetoothDevice device) {
        this(device, null);
    }

    public DeviceModel(BluetoothDevice device, String name) {
        this.device = device;
        this.address = device.getAddress();
        // A null name falls back to the name the device reports.
        this.name = name != null ? name : device.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 厂商数据（十六进制）：第 0 字节为协议版本，第 1-2 字节为产品 pid；数据不足时保持默认值
     */
    public void readManufacturer(String hex) {
        if (hex == null || hex.length() < 2) return;
        version = hex.substring(0, 2);
        // Example: "0200A1" gives version "02" and pid 0x00A1 = 161; a 2- to 5-character string
        // sets only the version.
        if (hex.length() >= 6) pid = Integer.parseInt(hex.substring(2, 6), 16);
    }
}
