package com.VALREVIO.ChengHao.Device.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.ChangePasswordActivity;
import com.VALREVIO.ChengHao.Device.Adapter.AboutAdapter;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Fragments.ControlFragment;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Device page: hosts ControlFragment, saves name and oil edits, shows versions and opens the password change. */
public class DeviceControlActivity extends BaseActivity implements View.OnClickListener {
    private ControlFragment controlFragment;
    private AboutAdapter aboutAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        titleView.setTitleText(R.string.device_control);
        titleView.setRightButtonText(R.string.device_save);

        controlFragment = new ControlFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.control_container, controlFragment).commit();
        // Made now so its version callback catches version frames that arrive while this page is open.
        aboutAdapter = new AboutAdapter(this);
        findViewById(R.id.button_about).setOnClickListener(this);
        View passwordButton = findViewById(R.id.button_change_password);
        passwordButton.setOnClickListener(this);
        passwordButton.setVisibility(Global.getInstance().version == 1 ? View.VISIBLE : View.GONE);

        // gw cloud devices get their clock synced when the page opens.
        if (Global.getInstance().version > 1 && "gw".equals(deviceInfo.mf)) {
            IOTDataParse.writeDeviceProperty(Collections.singletonList("10"));
        }
    }

    @Override
    public void rightButtonClick() {
        String oldName = deviceInfo.deviceName;
        // Both calls store the edits in the model; in cloud mode they also write them.
        List<byte[]> dataList = new ArrayList<>(controlFragment.headerView.saveName());
        dataList.addAll(controlFragment.headerView.oilView.saveOilData());
        if (Global.getInstance().version != 1) return;
        if ("gw".equals(deviceInfo.mf)) {
            // gw takes name and oil in one property frame instead of the ak packets.
            if (deviceInfo.deviceName.equals(oldName) && dataList.isEmpty()) return;
            BtDataModel.writeGwOilCalculate(true);
        } else {
            if (dataList.isEmpty()) return;
            // Sent 200 ms apart, as CalibrateDialog does.
            new Thread(() -> {
                try {
                    for (byte[] data : dataList) {
                        bluetoothManager.writeData(data);
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        }
        Toast.makeText(this, R.string.device_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_about) {
            // Bluetooth 2.0 devices send their versions only when asked: 0x86 starts the 0x86 -> 0x88 chain.
            if (Global.getInstance().version == 1 && !deviceInfo.hidVersion && !"gw".equals(deviceInfo.mf) && deviceInfo.blueVersion == 2.0) {
                bluetoothManager.writeData(new byte[]{(byte) 0x86});
            }
            new AlertDialog.Builder(this).setTitle(R.string.device_about).setAdapter(aboutAdapter, null).show();
        } else if (v.getId() == R.id.button_change_password) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        }
    }
}
