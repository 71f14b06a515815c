/*
 * Logs in to the Bluetooth device named in the intent extras ("device", "name", "mf", "mac",
 * "isEncrypt"). The login button connects first when needed, and bluetoothConnectSuccess then
 * sends the password; once connected, a later press sends it directly. The reply arrives through
 * the LoginData listener. A loginState of 0 syncs the time and, for blueVersion 2.0, asks for the
 * device type. A state of 3 resends with the pairCode, and any other state shows an error. The
 * DeviceType listener is registered only while the page is in front; it saves or clears the
 * remembered password and opens DeviceControlActivity.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.PasswordModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DP;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 登录页面
 *
 */
public class CheckPasswordActivity extends BaseActivity implements View.OnClickListener {

    // 密码
    private EditText passwordText;
    // 登录按钮
    private Button loginButton;
    // 是否记住密码
    private ImageView rememberImageView;
    // 加载
    private ProgressBar checkBar;
    // 登录状态
    private int loginState;
    // 已连接
    private boolean isConnect;
    /**
     * Set to false when a login starts and to true when a reply arrives or a retry fires. The 500
     * ms timer in sendLoginData reads it to decide whether to resend.
     */
    private boolean backData;
    // Opens the control page once the device type is known; set on the manager while this page is in front.
    private BluetoothInterface.DeviceType deviceType;

    @Override
    protected void onResume() {
        super.onResume();
        // This registration and the one removed in onPause ensure that only this page, while in
        // front, reacts to device-type replies.
        bluetoothManager.setDeviceType(deviceType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bluetoothManager.setDeviceType(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        findViewById(R.id.confirm_password).setVisibility(View.GONE);
        passwordText = findViewById(R.id.password_text);
        loginButton = findViewById(R.id.confirm_button);
        rememberImageView = findViewById(R.id.remember_image_view);
        checkBar = findViewById(R.id.check_load);
        loginButton.setOnClickListener(this);
        findViewById(R.id.remember_button).setOnClickListener(this);
    }

    private void initializeDataSource() {
        SharedPreferences preferences = getSharedPreferences("appData", Context.MODE_PRIVATE);
        titleView.setTitleText(getIntent().getStringExtra("name"));
        passwordText.setText(preferences.getString("password", ""));
        // The remember toggle starts on whenever a saved password was loaded.
        rememberImageView.setSelected(passwordText.getText().toString().length() > 0);

        // 登录状态
        bluetoothManager.setLoginData(new BluetoothInterface.LoginData() {
            @Override
            public void loginData(PasswordModel data) {
                checkBar.setVisibility(View.GONE);
                loginButton.setEnabled(true);
                backData = true;
                loginState = data.loginState;
                if ("gw".equals(getIntent().getStringExtra("mf"))) {
                    if (loginState != 0) {
                        dismissLoading();
                        Toast.makeText(CheckPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    if (loginState == 0) {
                        // 密码正确后同步时间
                        bluetoothManager.writeData(deviceInfo.getTime());
                        if (deviceInfo.blueVersion == 2.0) {
                            // 发送查询蓝牙设备类型
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                        byte[] msg = {(byte) 0x83, (byte) 0x01};
                                        BluetoothManager.getInstance().writeData(msg);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                    else if (loginState == 3) {
                        // 兼容没有配对也可以登录，带上配对码
                        sendLoginData(DeviceInfoModel.pairCode);
                    }
                    else {
                        Toast.makeText(CheckPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        deviceType = new BluetoothInterface.DeviceType() {
            @Override
            public void deviceType(byte[] data) {
                // The control page opens only if the last login reply was 0. Since loginState
                // starts at 0, this also holds before any reply.
                if (loginState == 0) {
                    SharedPreferences.Editor editor = getSharedPreferences("appData",Context.MODE_PRIVATE).edit();
                    // With remember on, the typed password is saved. With it off, "" is saved, so
                    // the field starts empty on the next visit.
                    editor.putString("password", rememberImageView.isSelected() ? passwordText.getText().toString() : "");
                    editor.apply();
                    Intent intent = new Intent(CheckPasswordActivity.this, DeviceControlActivity.class);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void bluetoothConnectSuccess() {
        // isConnect is never cleared on this page, so after the first connection every later login
        // press writes directly without reconnecting.
        isConnect = true;
        // 连接成功后登录
        sendLoginData("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
            String mf = getIntent().getStringExtra("mf");
            String mac = getIntent().getStringExtra("mac");
            boolean isEncrypt = getIntent().getBooleanExtra("isEncrypt", false);
            // Example: "12345" is rejected. A non-"gw" device whose last reply was 1 is also
            // rejected, even with 4 characters.
            if (passwordText.getText().toString().length() != 4 || (!"gw".equals(mf) && loginState == 1)) {
                Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
                return;
            }
            loginButton.setEnabled(false);
            backData = false;
            checkBar.setVisibility(View.VISIBLE);
            // The first press only starts the connection. The password is sent later from
            // bluetoothConnectSuccess.
            if (!isConnect) {
                BluetoothDevice device = getIntent().getParcelableExtra("device");
                bluetoothManager.connectDevice(device,mf, getIntent().getStringExtra("name"), isEncrypt, mac);
            }
            else {
                sendLoginData("");
            }
        }
        else if (v.getId() == R.id.remember_button) {
            rememberImageView.setSelected(!rememberImageView.isSelected());
        }
    }

    private void sendLoginData(String code) {
        // code is "" for a normal attempt and the pairCode for a retry, so the retry sends the
        // password followed by the pair code.
        byte[] data = (passwordText.getText().toString() + code).getBytes(StandardCharsets.UTF_8);
        if ("gw".equals(getIntent().getStringExtra("mf"))) {
            if (!getIntent().getBooleanExtra("isEncrypt", false)) {
                // For unencrypted "gw" devices, the password bytes are appended after this fixed
                // byte prefix.
                byte[] deviceByte = HexConver.hexStringToByteArray("0B01FF01000DAF000501");
                byte[] hexBytes = new byte[data.length + deviceByte.length];
                System.arraycopy(deviceByte, 0, hexBytes, 0, deviceByte.length);
                System.arraycopy(data, 0, hexBytes, deviceByte.length, data.length);
                bluetoothManager.writeData(hexBytes);
            }
            else {
                // For encrypted "gw" devices, a 0x01 byte leads the password bytes. The result is
                // turned into a hex string, put into a DP, and passed to HexConver.dataEncrypt
                // with the device's mac.
                byte[] hexBytes = new byte[1 + passwordText.getText().toString().getBytes(StandardCharsets.UTF_8).length];
                hexBytes[0] = 0x01;
                System.arraycopy(data, 0, hexBytes, 1, data.length);
                String mac = getIntent().getStringExtra("mac");
                String passwordHex = HexConver.bytesToString(hexBytes);
                byte[] realData = HexConver.dataEncrypt(Arrays.asList(new DP(0x0D,0xAF, passwordHex)), mac);
                bluetoothManager.writeGwData(realData);
            }
        }
        else {
            // Other devices get a single 0x8F byte before the password. For example, "1234"
            // becomes 0x8F, 0x31, 0x32, 0x33, 0x34.
            byte[] hexBytes = new byte[data.length + 1];
            hexBytes[0] = (byte) 0x8F;
            System.arraycopy(data, 0, hexBytes, 1, data.length);
            bluetoothManager.writeData(hexBytes);
        }
        // 500ms后没有回应，带上配对码重新登录
        new Thread(() -> {
            try {
                Thread.sleep(500);
                // Only "ak" devices retry after 500 ms with no reply. backData is set to true
                // before resending, so the timer started by the nested call finds it true and does
                // not resend again.
                if (!backData && "ak".equals(getIntent().getStringExtra("mf"))) {
                    backData = true;
                    sendLoginData(DeviceInfoModel.pairCode);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
