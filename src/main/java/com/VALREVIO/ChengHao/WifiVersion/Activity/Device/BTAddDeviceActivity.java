/*
 * Guides Bluetooth Wi-Fi setup of a new device over two pager pages: page 0 collects the SSID and
 * password, and showing page 1 starts a progress timer and connects to the BluetoothDevice from
 * the "device" extra. Once connected, the credentials are written as an encrypted command when
 * deviceInfo.mf is "gw", and as plain ssid/pwd JSON otherwise. The device's reply sets state,
 * where 4 means configured. Other devices are bound from the reply handler, gw devices from the
 * timer once sec reaches 3. Both bind requests share one callback that opens AddSuccessActivity,
 * and state and timeOut decide whether a disconnect closes this screen.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.NoScrollViewPager;
import com.VALREVIO.ChengHao.Device.Adapter.ControlAdapter;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Fragments.Next2Fragment;
import com.VALREVIO.ChengHao.WifiVersion.Fragments.Next3Fragment;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BTAddDeviceActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TextView next1Text, next2Text;
    private NoScrollViewPager viewPager;
    private Next2Fragment wifiFragment;
    private Next3Fragment progressFragment;
    private Button nextButton;
    /**
     * state holds the device's last reported progress code, with 4 meaning success; sec counts
     * timer ticks for gw devices, and the bind request is sent on the tick that finds it equal to
     * 3.
     */
    private int state, sec;
    /**
     * isConnect tracks the Bluetooth link for leftButtonClick; timeOut marks that the 60-tick
     * limit fired, so the disconnect it causes does not also close the screen.
     */
    private boolean isConnect, timeOut;

    /**
     * Responses are told apart by URL suffix. A null body is ignored; a failure opens the result
     * screen with its message.
     */
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(@NonNull Call<BackDataModel> call, @NonNull Response<BackDataModel> response) {
            if (response.body() != null) {
                String url = call.request().url().toString();
                // newBindDevice does not end in "bind", so the two branches never both match; code
                // 200 passes the sno from the JSON data, and any other code passes the server
                // message.
                if (url.endsWith("newBindDevice")) {
                    Intent intent = new Intent(BTAddDeviceActivity.this, AddSuccessActivity.class);
                    if (response.body().code == 200) {
                        intent.putExtra("sno", response.body().getJSONData().getString("sno"));
                    } else {
                        intent.putExtra("message", response.body().message);
                    }
                    startActivity(intent);
                } else if (url.endsWith("bind")) {
                    // Codes 200 and 2000039 both count as success here, and the device MAC is
                    // passed on as the sno.
                    if (response.body().code == 200 || response.body().code == 2000039) {
                        Log.d("HQW", "onResponse: 之前 " + deviceInfo.mf);
                        Intent intent = new Intent(BTAddDeviceActivity.this, AddSuccessActivity.class);
                        intent.putExtra("sno", deviceInfo.mac);
                        startActivity(intent);
                    } else {
                        // Resetting sec makes the gw timer retry: later ticks count it 0→1→2→3,
                        // and the fourth tick resends cyDeviceBind as long as state is still 4.
                        sec = 0;
                    }
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<BackDataModel> call, @NonNull Throwable t) {
            Intent intent = new Intent(BTAddDeviceActivity.this, AddSuccessActivity.class);
            intent.putExtra("message", t.getMessage());
            startActivity(intent);
        }
    };

    @SuppressLint("Recycle")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // initializeAppearance must run first because it creates wifiFragment and
        // progressFragment, which initializeDataSource puts into the adapter.
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        next1Text = findViewById(R.id.text_number2);
        next2Text = findViewById(R.id.text_number3);
        viewPager = findViewById(R.id.view_pager);
        nextButton = findViewById(R.id.button_next);

        wifiFragment = new Next2Fragment();
        progressFragment = new Next3Fragment();

        viewPager.addOnPageChangeListener(this);

        next1Text.setSelected(true);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label sets its mode: "next" on page 0, and onPageSelected switches
                // it to "cancel" once page 1 is shown.
                if (nextButton.getText().toString().equals(getString(R.string.next))) {
                    // An empty SSID keeps the wizard on page 0 with a toast; an empty password is
                    // not checked here.
                    if (wifiFragment.getWifiName().length() > 0) {
                        viewPager.setCurrentItem(1);
                    } else {
                        Toast.makeText(BTAddDeviceActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
                    }
                } else if (nextButton.getText().toString().equals(getString(R.string.cancel))) {
                    leftButtonClick();
                }
            }
        });
    }

    private void initializeDataSource() {
        // Both bind requests later merge Global.getLocation() into their bodies.
        Global.getInstance().requestLocationUpdates();
        titleView.setTitleText(R.string.add_device);
        next1Text.setText(String.valueOf(1));
        next2Text.setText(String.valueOf(2));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(wifiFragment);
        fragments.add(progressFragment);

        ControlAdapter adapter = new ControlAdapter(getSupportFragmentManager(), 1, fragments);
        viewPager.setAdapter(adapter);

        bluetoothManager.setDeviceNetworkState(new BluetoothInterface.DeviceNetworkState() {
            @Override
            public void deviceNetworkState(byte[] result) {
                // The password is stored in "appData" with the SSID as its key on every reply,
                // whether or not setup succeeded, so entering the same SSID again overwrites it.
                SharedPreferences preferences = getSharedPreferences("appData", MODE_PRIVATE);
                @SuppressLint("CommitPrefEdits")
                SharedPreferences.Editor editor = preferences.edit();
                // 存储 wifi 数据
                editor.putString(wifiFragment.getWifiName(), wifiFragment.getWifiPassword());
                editor.apply();

                if (deviceInfo.mf.equals("gw")) {
                    // The gw reply is decrypted with the device MAC, and only a MAC field in it
                    // counts as success; sec 3 then makes the next timer tick send the bind. The
                    // link is dropped either way, and on failure bluetoothDisconnect sees state !=
                    // 4 and leaves the screen.
                    if (HexConver.dataDecrypt(result, deviceInfo.mac).containsKey("MAC")) {
                        sec = 3;
                        state = 4;
                    }
                    bluetoothManager.disconnect();
                } else {
                    // Other devices report progress in the second byte, and any value but 4 keeps
                    // the link open for later replies. At 4 the link is closed first, which
                    // bluetoothDisconnect ignores because state is 4, and the device is then bound
                    // by MAC plus location.
                    state = result[1];
                    if (state == 4) {
                        bluetoothManager.disconnect();

                        Body body = new Body();
                        body.add("mac", deviceInfo.mac);
                        body.addAll(Global.getInstance().getLocation());

                        NetworkManager.getInstance().
                                requestApi.bindDevice(body, Body.headerObject()).
                                enqueue(callback);
                    }
                }
            }
        });
    }

    @Override
    public void bluetoothConnectSuccess() {
        // Setting isConnect before the write makes a cancel from now on disconnect instead of
        // leaving at once.
        isConnect = true;
        if (deviceInfo.mf.equals("gw")) {
            Date zoneDate = new Date();
            Calendar calendar = Calendar.getInstance();
            // offset is the zone offset plus the DST offset in whole hours, each truncated on its
            // own. Moving the calendar back by that many hours and dividing the difference from
            // now by 3600000 gives the offset back: UTC+8 yields 8 and "UTC+8", UTC+5:30 truncates
            // to "UTC+5", and UTC yields "UTC+0".
            int offset = calendar.get(Calendar.ZONE_OFFSET) / 3600000 + calendar.get(Calendar.DST_OFFSET) / 3600000;
            calendar.add(Calendar.MILLISECOND, -offset);
            calendar.add(Calendar.HOUR, -offset);
            Long calendarTime = calendar.getTimeInMillis();
            Long zoneTime = zoneDate.getTime();
            Long diffTime = (zoneTime - calendarTime) / 3600000;

            JSONObject object = new JSONObject();
            object.put("CID", 30005);
            object.put("URL", NetworkManager.CONFIG_URL());

            JSONObject credentials = new JSONObject();
            credentials.put("SSID", wifiFragment.getWifiName());
            credentials.put("Password", wifiFragment.getWifiPassword());

            object.put("PL", credentials);
            // The "+" is added only for non-negative hours, because a negative value already
            // prints its "-", as in "UTC-5".
            object.put("TIMEZONE", "UTC" + (diffTime.intValue() >= 0 ? "+" : "") + diffTime.intValue());

            // The command is encrypted with the device MAC, the same key the reply handler uses to
            // decrypt.
            byte[] data = HexConver.dataEncrypt(object, deviceInfo.mac);
            BluetoothManager.getInstance().writeGwData(data);
        } else {
            JSONObject object = new JSONObject();
            object.put("ssid", wifiFragment.getWifiName());
            // The pwd key is left out entirely when the password is empty.
            if (!wifiFragment.getWifiPassword().isEmpty()) {
                object.put("pwd", wifiFragment.getWifiPassword());
            }
            BtDataModel.writeWiFiInfo(object.toJSONString());
        }
    }

    @Override
    public void bluetoothDisconnect() {
        isConnect = false;
        // 说明配网失败
        if (state != 4 && !timeOut) {
            super.leftButtonClick();
        }
    }

    @Override
    public void leftButtonClick() {
        // While connected, cancel only disconnects, and bluetoothDisconnect then decides whether
        // to leave.
        if (isConnect) {
            bluetoothManager.disconnect();
        } else {
            super.leftButtonClick();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // next1Text stays selected on both pages, and next2Text only on page 1.
        next2Text.setSelected(position == 1);
        next1Text.setSelected(position >= 0);
        if (position == 1) {
            nextButton.setText(R.string.cancel);
            progressFragment.startTime(new Next3Fragment.TimeCallback() {
                @Override
                public void timeCallback(int times) {
                    // times is the tick count. For gw devices the bind is sent while sec is 3, and
                    // once state is 4 sec advances every tick, so a success reply that sets sec to
                    // 3 sends exactly one request, on the next tick.
                    if (deviceInfo.mf.equals("gw")) {
                        if (sec == 3) {
                            JSONObject location = Global.getInstance().getLocation();
                            JSONObject object = new JSONObject();
                            object.put("mac", deviceInfo.mac);
                            // Location fields are copied flat into the body beside mac, name and
                            // pid.
                            for (String key : location.keySet()) {
                                Object value = location.get(key);
                                object.put(key, value);
                            }
                            object.put("name", deviceInfo.deviceName);
                            object.put("pid", deviceInfo.pid);

                            NetworkManager.getInstance().
                                    requestApi.cyDeviceBind(object, Body.headerObject()).enqueue(callback);
                        }
                        if (state == 4) sec += 1;
                    } else if (times == 60 && state != 4) {
                        timeOut = true;
                        bluetoothManager.disconnect();
                        Intent intent = new Intent(BTAddDeviceActivity.this, AddSuccessActivity.class);
                        intent.putExtra("message", getString(R.string.time_out));
                        startActivity(intent);
                    }
                }
            });
            progressFragment.setSteps(1);
            Intent intent = getIntent();
            BluetoothDevice device = intent.getParcelableExtra("device");
            // Connecting starts only after the timer, so tick counting covers the whole
            // connect-and-configure phase.
            bluetoothManager.connectDevice(device, deviceInfo.mf, deviceInfo.deviceName, deviceInfo.isEncrypt, deviceInfo.mac);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
