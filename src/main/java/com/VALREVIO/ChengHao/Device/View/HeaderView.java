/*
 * Header above the schedule list that edits the device name and label, hosts the oil gauge and
 * master switches, and keeps them in sync with device data. The constructor inflates the layout
 * and picks which panels show from device flags. It then fills the fields and registers Bluetooth
 * callbacks that copy fresh values from the shared DeviceInfoModel. saveName is called from
 * outside: it writes accepted edits into the model and returns Bluetooth packets for the caller to
 * send. When the app version is above 1, it also sends the change itself over the IoT or WiFi
 * channel.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HeaderView extends LinearLayout {
    public EditText nameText;
    private final DeviceInfoModel deviceInfoModel;
    public OilView oilView;
    public TotalControlView totalControlView;
    private EditText locationText;
    private TextView remarkLabel;
    private final Context context;
    /**
     * handler and isToastAllowed together limit the too-long toast to one per 500 ms.
     */
    private Handler handler = new Handler();
    private boolean isToastAllowed = true;
    private Runnable toastRunnable;

    public HeaderView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_header, this);
        deviceInfoModel = DeviceInfoModel.getInstance();

        initializeAppearance();
        initializeDataSource();

    }

    /**
     * Returns an empty list when neither field changed or both edits were rejected. cmd doubles as
     * a flag that something was accepted; "B" is the WiFi command sent for it.
     */
    public List<byte[]> saveName() {
        List<byte[]> bytesList = new ArrayList<>();
        String cmd = "";

        List<String> propList = new ArrayList<>();
        if (!nameText.getText().toString().equals(deviceInfoModel.deviceName)) {
            // The limit is 16 UTF-8 bytes, not characters. For example, 6 Chinese characters take
            // 18 bytes and are rejected, even though the text box allows 16 characters. A rejected
            // name is not stored in the model.
            if (nameText.getText().toString().getBytes(StandardCharsets.UTF_8).length <= 16) {
                deviceInfoModel.deviceName = nameText.getText().toString();
                //名字长度控制
                propList.add("6");
                byte[] buffer = BtDataModel.writeDeviceName();
                if (buffer != null) {
                    bytesList.add(buffer);
                }
                cmd = "B";
            } else {
                Toast.makeText(context, R.string.longer16, Toast.LENGTH_LONG).show();
            }
        }
        if (!locationText.getText().toString().equals(deviceInfoModel.deviceLabel)) {
            // Labels up to 126 bytes are stored and sent over Bluetooth. Property "20" is added
            // only when the label also fits in 16 bytes.
            if (locationText.getText().toString().getBytes(StandardCharsets.UTF_8).length <= 126) {
                deviceInfoModel.deviceLabel = locationText.getText().toString();
                List<byte[]> bytes = BtDataModel.writeDeviceLabel();
                cmd = "B";
                bytesList.addAll(bytes);
                if (deviceInfoModel.deviceLabel.getBytes(StandardCharsets.UTF_8).length <= 16) {
                    propList.add("20");
                }
            } else {
                // A too-long label clears cmd, which also cancels the IoT/WiFi send for a name
                // accepted just above, though the name's Bluetooth packet stays in the list.
                Toast.makeText(context, R.string.tooLong, Toast.LENGTH_LONG).show();
                cmd = "";
            }
        }
        // For gw units propList can be empty when the only change was a label over 16 bytes; it is
        // still sent.
        if (!cmd.isEmpty() && Global.getInstance().version > 1) {
            if (deviceInfoModel.mf.equals("gw")) {
                IOTDataParse.writeDeviceProperty(propList);
            } else {
                if (!cmd.isEmpty()) {
                    WifiDataModel.writeWifiData(cmd);
                }
            }
        }

        return bytesList;
    }

    private void initializeAppearance() {
        LinearLayout totalSwitch = findViewById(R.id.total_switch);
        LinearLayout oilLayout = findViewById(R.id.oil_layout);
        nameText = findViewById(R.id.edit_device_name);
        remarkLabel = findViewById(R.id.remark_label);
        locationText = findViewById(R.id.edit_device_label);

        oilView = new OilView(context, oilLayout);
        totalControlView = new TotalControlView(context, totalSwitch);

        setNameAndLabel();


        // manyAroma hides the single-oil gauge. With oil or a round battery, the oil view's own
        // control panel replaces the separate one, so totalControlView is reassigned and the
        // callbacks below update that panel. Otherwise only the master panel stays, with part of
        // it hidden through hidLayout.
        if (deviceInfoModel.manyAroma) {
            oilLayout.setVisibility(GONE);
        } else {
            if (deviceInfoModel.oil || (deviceInfoModel.battery && deviceInfoModel.roundBattery)) {
                totalSwitch.setVisibility(GONE);
                totalControlView = oilView.totalControlView;
            } else {
                oilLayout.setVisibility(GONE);
                totalControlView.hidLayout();
            }
        }

        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the text to 16 characters as the user types. setText calls this method
                // again with 16 characters, so the cutting stops there. The UTF-8 byte limit in
                // saveName is checked separately.
                int maxLength = 16;
                if (s.length() > maxLength) {
                    nameText.setText(s.subSequence(0, maxLength));
                    nameText.setSelection(maxLength);
                    if (isToastAllowed) {
                        Toast.makeText(context, R.string.longer16, Toast.LENGTH_SHORT).show();
                        isToastAllowed = false;
                        handler.postDelayed(() -> isToastAllowed = true, 500);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setNameAndLabel() {
        // gw units have no label field, so label and remark are hidden; locationText still holds
        // deviceLabel, which saveName compares.
        if ("gw".equals(deviceInfoModel.mf)) {
            locationText.setVisibility(GONE);
            remarkLabel.setVisibility(GONE);
        } else {
            nameText.setFocusable(true);
            locationText.setVisibility(VISIBLE);
            remarkLabel.setVisibility(VISIBLE);

        }
    }

    private void initializeDataSource() {
        nameText.setText(deviceInfoModel.deviceName);
        locationText.setText(deviceInfoModel.deviceLabel);

        // These callbacks ignore their byte payloads and read the values already parsed into
        // DeviceInfoModel.
        BluetoothManager.getInstance().setDeviceNameData(new BluetoothInterface.DeviceNameData() {
            @Override
            public void deviceNameData(byte[] data) {
                nameText.setText(deviceInfoModel.deviceName);
            }

            @Override
            public void deviceLabelData(byte[] data) {
                locationText.setText(deviceInfoModel.deviceLabel);
            }
        });
        BluetoothManager.getInstance().setTotalControl(new BluetoothInterface.TotalControl() {
            @Override
            public void totalControl(byte[] data) {
                totalControlView.powerSwitch.setChecked(deviceInfoModel.controlModel.onOff);
                totalControlView.lockSwitch.setChecked(deviceInfoModel.controlModel.lock);
            }
        });

        BluetoothManager.getInstance().setLampData(new BluetoothInterface.LampData() {
            @Override
            public void lampData(byte[] data) {
                // lampModel may be null, so it is checked first; any state above 0 shows the
                // switch as on, and the raw state is kept on the panel.
                if (deviceInfoModel.lampModel != null) {
                    totalControlView.lampState = deviceInfoModel.lampModel.state;
                    totalControlView.lampSwitch.setChecked(deviceInfoModel.lampModel.state > 0);
                }
            }
        });
    }
}
