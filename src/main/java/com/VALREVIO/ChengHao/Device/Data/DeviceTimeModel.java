/*
 * Holds one timer slot of one aroma, parsed from a Bluetooth frame or edited in the app, and
 * writeData encodes it back into the same frame layout. deleteTime hides the slot and sends the
 * change on the path for the current mode and maker, while getTimeString and getRepeatString give
 * display text. It is Serializable so a copy can travel in an Intent extra.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.content.Context;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.GwBleCtrl;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * 一个定时任务。蓝牙帧：[指令, 香型, 序号, 显示, 开关位+7位重复, 开时, 开分, 关时, 关分, 档位(0 自定义), 自定义工作(2), 自定义暂停(2)]
 * repeat 第 j 个字符为星期 j（0 为星期日），即开关字节的第 6-j 位
 */
public class DeviceTimeModel implements Serializable {
    private static final int[] WEEK_DAYS = {R.string.set_work_day_0, R.string.set_work_day_1, R.string.set_work_day_2,
            R.string.set_work_day_3, R.string.set_work_day_4, R.string.set_work_day_5, R.string.set_work_day_6};

    public int aroma;
    public int index;
    public boolean show;
    public int hourOn;
    public int minuteOn;
    public int hourOff;
    public int minuteOff;
    /**
     * Defaults to 1 because grade 0 on the wire means the custom gear.
     */
    public int grade = 1;
    public boolean customGrade;
    public int customWork;
    public int customStop;
    public String repeat = "0000000";
    public boolean timeOnOff;

    public DeviceTimeModel() {
    }

    public DeviceTimeModel(byte[] frame) {
        aroma = at(frame, 1);
        index = at(frame, 2);
        show = at(frame, 3) == 1;
        // The first of the 8 characters is the on/off bit, and the last seven are the repeat days.
        String bits = HexConver.intToBinary(at(frame, 4), 8);
        timeOnOff = bits.charAt(0) == '1';
        repeat = bits.substring(1);
        hourOn = at(frame, 5);
        minuteOn = at(frame, 6);
        hourOff = at(frame, 7);
        minuteOff = at(frame, 8);
        customGrade = at(frame, 9) == 0;
        // A custom frame (grade byte 0) still leaves grade at 1, so the picker keeps a valid
        // value.
        grade = Math.max(at(frame, 9), 1);
        // Two bytes, high byte first; for example, 0x01 0x2C gives 300.
        customWork = at(frame, 10) * 256 + at(frame, 11);
        customStop = at(frame, 12) * 256 + at(frame, 13);
    }

    private static int at(byte[] frame, int i) {
        // Missing bytes read as 0, so a short frame leaves the later fields at zero instead of
        // failing.
        return i < frame.length ? frame[i] & 0xFF : 0;
    }

    /**
     * Resets everything except aroma and index, so the slot stays addressed.
     */
    public void clear() {
        show = false;
        timeOnOff = false;
        hourOn = minuteOn = hourOff = minuteOff = 0;
        grade = 1;
        customGrade = false;
        customWork = customStop = 0;
        repeat = "0000000";
    }

    public String getTimeString() {
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", hourOn, minuteOn, hourOff, minuteOff);
    }

    // 按星期日到星期六列出选中的日子
    public String getRepeatString(Context context) {
        StringBuilder builder = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            // A repeat string that is not exactly 7 characters long yields an empty result.
            if (repeat != null && repeat.length() == 7 && repeat.charAt(day) == '1') {
                if (builder.length() > 0) builder.append(' ');
                builder.append(context.getString(WEEK_DAYS[day]));
            }
        }
        return builder.toString();
    }

    // 蓝牙 2.0 用 0x03，3.0 用 0x2A（设备回 0x83 / 0x4A）
    public void writeData() {
        // Custom gear is sent as grade 0, matching the parse in the constructor.
        int grade = customGrade ? 0 : this.grade;
        // Example: on with repeat "0100010" packs to binary 10100010 = 0xA2. The byte casts keep
        // the low 8 bits, so customWork 300 goes out as 0x01, 0x2C.
        BluetoothManager.getInstance().writeData(new byte[]{
                (byte) (DeviceInfoModel.getInstance().blueVersion == 2.0 ? 0x03 : 0x2A),
                (byte) aroma, (byte) index, (byte) (show ? 1 : 0),
                (byte) Integer.parseInt((timeOnOff ? "1" : "0") + repeat, 2),
                (byte) hourOn, (byte) minuteOn, (byte) hourOff, (byte) minuteOff, (byte) grade,
                (byte) (customWork >> 8), (byte) customWork, (byte) (customStop >> 8), (byte) customStop});
    }

    // 先释放槽位再下发；gw 的云端写入由 ControlFragment 在移除后发送
    public void deleteTime() {
        show = false;
        boolean gw = "gw".equals(DeviceInfoModel.getInstance().mf);
        if (Global.getInstance().version == 1) {
            if (gw) GwBleCtrl.ctrlTasksAndPower();
            else writeData();
        } else if (!gw) {
            // The cloud write names this aroma's key, not the single slot.
            WifiDataModel.writeWifiData(WifiDataModel.aromaKey[aroma - 1]);
        }
    }

    public boolean isShow() {
        return show;
    }

    public boolean isTimeOnOff() {
        return timeOnOff;
    }

    public String getRepeat() {
        return repeat;
    }

    public int getHourOn() {
        return hourOn;
    }

    public int getMinuteOn() {
        return minuteOn;
    }

    public int getHourOff() {
        return hourOff;
    }

    public int getMinuteOff() {
        return minuteOff;
    }

    public boolean isCustomGrade() {
        return customGrade;
    }

    public int getGrade() {
        return grade;
    }

    public int getCustomWork() {
        return customWork;
    }

    public int getCustomStop() {
        return customStop;
    }
}
