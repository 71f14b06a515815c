/*
 * Manages a row of master switches for power, fan, lamp and lock. Each switch is shown only if
 * DeviceInfoModel says the device has it, and starts from the shared control, lamp or aroma model.
 * A click writes the new state back into that model and sends it. For version 1 the model's own
 * write method is used, with a separate method for gw devices. Later versions send an IoT property
 * id for gw or a Wi-Fi command string otherwise. The fan handler writes to aromaModel, so
 * setAromaModel must be called before it is used.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.Collections;

//总控制器
public class TotalControlView implements View.OnClickListener {
    private final DeviceInfoModel deviceInfoModel;
    private AromaModel aromaModel;
    private LinearLayout view;

    public CheckBox powerSwitch;
    public CheckBox fanSwitch;  //风扇开关
    public CheckBox lampSwitch;
    public CheckBox lockSwitch;
    /**
     * The last non-zero lamp level, in the range 1 to 9. It is kept while the lamp is switched
     * off, so switching it on again moves on from that level.
     */
    public int lampState;

    public TotalControlView(Context context, LinearLayout viewSwitches) {
        view = viewSwitches;
        deviceInfoModel = DeviceInfoModel.getInstance();
        initializeAppearance();
    }

    private void initializeAppearance() {
        powerSwitch = view.findViewById(R.id.power_on_off);
        fanSwitch = view.findViewById(R.id.fan_on_off);
        lampSwitch = view.findViewById(R.id.lamp_on_off);
        lockSwitch = view.findViewById(R.id.lock_on_off);

        // Power is shown only when a control model exists and is flagged show; otherwise it is
        // GONE, which hidLayout counts.
        if (deviceInfoModel.controlModel != null && deviceInfoModel.controlModel.show) {
            powerSwitch.setChecked(deviceInfoModel.controlModel.onOff);
        } else {
            powerSwitch.setVisibility(View.GONE);
        }
        if (deviceInfoModel.lock) {
            lockSwitch.setChecked(deviceInfoModel.controlModel.lock);
        } else {
            lockSwitch.setVisibility(View.GONE);
        }
        //灯光开关
        if (deviceInfoModel.lampModel != null && deviceInfoModel.lampModel.show) {
            lampState = deviceInfoModel.lampModel.state;
            lampSwitch.setChecked(lampState > 0);
        } else lampSwitch.setVisibility(View.GONE);
        if (!deviceInfoModel.fan || deviceInfoModel.manyAroma) {    //无风扇或多香味时隐藏总风扇开关
            fanSwitch.setVisibility(View.GONE);
        }
        // Listeners are attached even to hidden switches; a GONE view cannot be clicked, so those
        // stay idle.
        powerSwitch.setOnClickListener(this);
        fanSwitch.setOnClickListener(this);
        lampSwitch.setOnClickListener(this);
        lockSwitch.setOnClickListener(this);
    }

    /**
     * Counts the row's four switches that are GONE. The row is hidden only when all four are
     * gone.
     */
    public void hidLayout() {   //如果开关都隐藏，则隐藏当前整个布局
        int goneCount = 0;
        for (View v : new View[]{powerSwitch, fanSwitch, lampSwitch, lockSwitch}) {
            if (v.getVisibility() == View.GONE) goneCount++;
        }
        if (goneCount == 4) view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.power_on_off) {   //电源控制
            // isChecked already reflects the toggle from this click, so the model gets the new
            // on/off state.
            deviceInfoModel.controlModel.onOff = powerSwitch.isChecked();
            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceInfoModel.mf)) deviceInfoModel.controlModel.writeSwitch();
                else deviceInfoModel.controlModel.writeTotalControl();
            } else {
                if ("gw".equals(deviceInfoModel.mf)) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("1"));
                } else WifiDataModel.writeWifiData("A");
            }
        } else if (v.getId() == R.id.fan_on_off) {  //风扇启停控制
            // Sets the master fan flag on the bound aroma; on a click this needs setAromaModel to
            // have been called.
            aromaModel.totalFan = fanSwitch.isChecked();
            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceInfoModel.mf)) aromaModel.writeFan();
                else aromaModel.writeTotalOnOff();
            } else {
                if ("gw".equals(deviceInfoModel.mf)) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("2"));
                } else WifiDataModel.writeWifiData("L");
            }
        } else if (v.getId() == R.id.lamp_on_off) {  //灯光控制
            // Each switch-on advances the level by one: 3 becomes 4, and 9 wraps to 1. Switching
            // off sends state 0 but leaves lampState as it was.
            if (lampSwitch.isChecked()) {
                lampState++;
                if (lampState > 9) lampState = 1;
                deviceInfoModel.lampModel.state = lampState;
            } else deviceInfoModel.lampModel.state = 0;

            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceInfoModel.mf)) deviceInfoModel.lampModel.writeGwLamp();
                else deviceInfoModel.lampModel.writeLamp();
            } else {
                if ("gw".equals(deviceInfoModel.mf)) {
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("11"));
                } else WifiDataModel.writeWifiData("E");
            }
        } else if (v.getId() == R.id.lock_on_off) {  //锁定控制
            deviceInfoModel.controlModel.lock = lockSwitch.isChecked();
            if (Global.getInstance().version == 1) {
                if ("gw".equals(deviceInfoModel.mf)) deviceInfoModel.controlModel.writeLock();
                else deviceInfoModel.controlModel.writeTotalControl();
            } else {
                if ("gw".equals(deviceInfoModel.mf)) {
                    // On gw Wi-Fi devices the lock is momentary. After 10000 ms the model and the
                    // checkbox go back to unlocked without sending anything. The no-argument
                    // Handler posts to the looper of the thread that handled the click.
                    IOTDataParse.writeDeviceProperty(Collections.singletonList("3"));
                    //10秒后恢复正常
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceInfoModel.controlModel.lock = false;
                            lockSwitch.setChecked(false);
                        }
                    }, 10000);
                }
            }
        }
    }

    /**
     * Binds the aroma that the fan switch controls and sets the switch from its totalFan flag.
     */
    public void setAromaModel(AromaModel aromaModel) {
        this.aromaModel = aromaModel;
        fanSwitch.setChecked(aromaModel.totalFan);
    }
}
