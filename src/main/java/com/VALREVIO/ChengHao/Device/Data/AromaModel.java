/*
 * Holds the state of one aroma slot: its switches, oil amounts, usage figures and timed tasks. It
 * builds two kinds of command. writeTotalOnOff packs the fan and fog switches into one five-byte
 * Bluetooth frame. writeFan sends a gw property frame, built on a new DevicePropertyLocal that
 * copies the fan, the encryption flag and the MAC from the shared instance.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.Fan;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.util.ArrayList;
import java.util.List;

public class AromaModel {
    public int index;                           // 第几个香型
    public boolean totalFan;                    // 风扇开关
    public boolean totalFog;                    // 雾化开关
    public int total;                           // 精油容量
    public boolean save;                        // 界面显示,是否保留不保留
    public int oldOilAmount;                    // 精油原有百分比
    public int remainder;                       // 剩余精油量
    public float time;                   // 剩余精油可以使用的时间
    public int day;                             // 已使用天数
    public float fogAmount;                     // 雾化量
    public int workTime;                            // 工作时长
    public String name = "";                    // 香型名称

    public List<DeviceTimeModel> allTimeList = new ArrayList<>();   // 所有定时任务的数据源
    /**
     * Subset of the tasks chosen for display; getShowTimeList returns this same list, not a copy.
     */
    public List<DeviceTimeModel> showTimeList = new ArrayList<>();  // 显示任务的数据源

    /**
     * 设置某个香氛是否是开
     * 风扇开关和雾化开关合并为一个指令发送。
     */
    public void writeTotalOnOff() {
        // Fan is the high bit and fog the low bit: fan on with fog off gives "10", which parses to
        // 2; both on gives 3.
        String valueStr = (totalFan ? "1" : "0") + (totalFog ? "1" : "0");
        int value = Integer.parseInt(valueStr, 2);
        byte[] byDataFrame = new byte[5];
        // Layout: command 0x2a, slot index, 0x02, switch value; the fifth byte stays zero.
        byDataFrame[0] = 0x2a;
        // The index is cast to a byte, so only values from 0 to 255 come through unchanged.
        byDataFrame[1] = (byte) index;
        byDataFrame[2] = 0x02;
        byDataFrame[3] = (byte) value;
        BluetoothManager.getInstance().writeData(byDataFrame);
    }

    /**
     * 下发风扇状态
     */
    public void writeFan() {
        DevicePropertyLocal instance = DevicePropertyLocal.getInstance();
        // If the shared device state has no fan, nothing is sent.
        if (instance.getFan() == null) {
            Log.w("Scent", "writeFan -> not fan");
            return;
        }
        instance.getFan().setCurrentLevel(totalFan ? 1 : 0);
        Fan fan = instance.getFan();
        fan.setCurrentLevel(totalFan ? 1 : 0);
        // The new object gets only the encryption flag, MAC and fan from the shared instance
        // before it is serialised.
        DevicePropertyLocal device = new DevicePropertyLocal();
        device.setEncrypt(DevicePropertyLocal.instance.isEncrypt());
        device.setMac(DevicePropertyLocal.instance.getMac());
        device.setFan(fan);
        byte[] dataFrame = device.toByteArray();
        Log.d("Scent", "writeFan -> " + HexConver.bytesToString(dataFrame));
        BluetoothManager.getInstance().writeGwData(dataFrame);
    }

    public List<DeviceTimeModel> getShowTimeList() {
        return showTimeList;
    }
}
