/*
 * Changes a device's 4-character password. It reuses the password layout with the remember option
 * hidden and checks that both entries match. It writes the new password through the shared
 * BluetoothManager in one of three encodings, chosen by the device's mf value and its encryption
 * flag. A ChangePassword listener registered on the manager handles the device's reply and
 * disconnects once the reply shows the change was accepted. onDestroy clears that listener.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.BluetoothDataParser;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;

/**
 * 更改密码页面
 *
 */
public class ChangePasswordActivity extends BaseActivity {

    // 密码
    private EditText passwordText;
    // 确认密码
    private EditText confirmPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        findViewById(R.id.remember_button).setVisibility(View.GONE);
        passwordText = findViewById(R.id.password_text);
        confirmPasswordText = findViewById(R.id.confirm_password);
        Button btnConfirm = findViewById(R.id.confirm_button);
        btnConfirm.setText(R.string.confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new password must be exactly 4 characters: "123" shows the new_password
                // prompt as a toast, and "1234" goes on to the match check.
                if (passwordText.getText().toString().length() == 4) {
                    if (passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                        String password = passwordText.getText().toString();
                        // "gw" devices get a frame built by BluetoothDataParser and sent through
                        // writeGwData. The encrypted variant also needs the device's mac.
                        if ("gw".equals(DeviceInfoModel.getInstance().mf)) {
                            byte[] datas;
                            if (DeviceInfoModel.getInstance().isEncrypt) {
                                datas = BluetoothDataParser.encodeWifiPassword(password, DeviceInfoModel.getInstance().mac);
                            } else {
                                datas = BluetoothDataParser.encodePassword(password);
                            }
                            bluetoothManager.writeGwData(datas);
                        }
                        else {
                            // Only devices reporting blueVersion 3.0 get the pairCode appended to
                            // the password before it is encoded.
                            if (deviceInfo.blueVersion == 3.0) {
                                password += DeviceInfoModel.pairCode;
                            }
                            byte[] data = password.getBytes(StandardCharsets.UTF_8);
                            // The frame is one leading byte 0xF followed by the UTF-8 password.
                            // For example, "1234" becomes 5 bytes: 0x0F, 0x31, 0x32, 0x33, 0x34.
                            byte[] hexBytes = new byte[data.length + 1];
                            hexBytes[0] = 0xF;
                            for (int i = 0; i < data.length; i++) {
                                hexBytes[i + 1] = data[i];
                            }
                            bluetoothManager.writeData(hexBytes);
                        }
                    }
                    else {
                        Toast.makeText(ChangePasswordActivity.this, R.string.notSame, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.new_password, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app-wide manager lets go of this page's listener.
        bluetoothManager.setChangePassword(null);
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.change_password);
        passwordText.setHint(R.string.new_password);

        bluetoothManager.setChangePassword(new BluetoothInterface.ChangePassword() {
            @Override
            public void changePassword(byte[] data) {
                // post moves the reply handling onto the UI thread, where passwordText is read.
                passwordText.post(() -> {
                    if ("gw".equals(DeviceInfoModel.getInstance().mf)) {
                        // For "gw" devices the reply bytes are not parsed. Success is read from
                        // the password value held in DevicePropertyLocal, compared against "C1".
                        if ("C1".equals(DevicePropertyLocal.getInstance().getPassword())) {
                            bluetoothManager.disconnect();
                        }
                    }
                    else {
                        // The reply must hold at least one byte. Its first byte, the frame's
                        // leading byte, is dropped and the rest is decoded as text.
                        byte[] passwordData = new byte[data.length - 1];
                        for (int i = 1; i < data.length; i++) {
                            passwordData[i - 1] = data[i];
                        }
                        String replyPassword = new String(passwordData, StandardCharsets.UTF_8);
                        // The check uses contains rather than equals, so a reply that also carries
                        // the appended pairCode, such as "1234" plus the pair code, still matches
                        // "1234".
                        if (replyPassword.contains(passwordText.getText().toString())) {
                            bluetoothManager.disconnect();
                        }
                    }
                });
            }
        });
    }
}
