/*
 * Scans for Bluetooth LE devices, lists the ones whose advertisement matches one of three
 * manufacturer IDs or a name prefix, and opens the password check screen for the tapped device.
 * The scan always goes through the inherited bluetoothManager with the one shared callback. It
 * starts after the service binds, on restart, on the refresh button and after request code 200 is
 * granted, and only when Permissions.SearchDeviceRelatedPermissions returns true. The callback
 * builds DeviceModel entries and hands them to DeviceAdapter, which drops repeated addresses.
 * Scanning stops in onStop.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.DeviceAdapter;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private DeviceAdapter deviceAdapter;
    /**
     * Shown while the list is empty; hidden by the scan callback as soon as any matching device is
     * added.
     */
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeAppearance();
        initializeDataSource();

        showLoading();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Drops any existing connection before scanning again when the activity comes back to the
        // foreground.
        bluetoothManager.disconnect();
        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
            bluetoothManager.searchDevice(this, callback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the scan using the same callback object it was started with.
        bluetoothManager.stopSearch(callback);
    }

    /**
     * 初始化布局
     */
    private void initializeAppearance() {

        emptyText = findViewById(R.id.device_empty_text);


        ListView listDevice = this.findViewById(R.id.list_device);
        // This list is owned and filled by the adapter from here on; nothing else writes to it.
        List<DeviceModel> dataSourceList = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(this, dataSourceList);
        listDevice.setAdapter(deviceAdapter);

        listDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DeviceModel deviceModel = deviceAdapter.selectItem(i);
                // Sets the shared heart flag true only when the tapped model's version string is
                // exactly "02".
                deviceInfo.heart = deviceModel.version.equals("02");
                Intent intent = new Intent(MainActivity.this, CheckPasswordActivity.class);
                intent.putExtra("device", deviceModel.device);
                intent.putExtra("name", deviceModel.name);
                intent.putExtra("mac", deviceModel.address);
                intent.putExtra("isEncrypt",deviceModel.isEncrypt);
                intent.putExtra("mf",deviceModel.mf);
                MainActivity.this.startActivity(intent);
            }
        });
    }

    private void initializeDataSource() {

        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);

        // The first scan starts only from this callback, and only if binding succeeded and the
        // permission check passes.
        bluetoothManager.bindBluetoothService(this, new BluetoothInterface.BindService() {
            @Override
            public void bindService(boolean success) {
                if (success) {
                    if (Permissions.SearchDeviceRelatedPermissions(MainActivity.this, 200)) {
                        bluetoothManager.searchDevice(MainActivity.this, callback);
                    }
                }
            }
        });
        bluetoothManager.initBluetoothService(this);
    }

    @Override
    public void rightButtonClick() {
        // Empties both the rows and the adapter's address set, so devices seen earlier are
        // accepted again.
        deviceAdapter.clearDevice();
        showLoading();
        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
            bluetoothManager.searchDevice(this, callback);
        }
    }

    private final ScanCallback callback = new ScanCallback() {
        @Override
        @SuppressLint("MissingPermission")
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();

            // Devices without a name or address are ignored entirely; the non-null name is also
            // needed for the prefix checks further down.
            if(device.getName()!=null&&device.getAddress()!=null) {

                ScanRecord scanRecord = result.getScanRecord();

                Log.d("Scent", "scanRecord搜索到设备：" + scanRecord.getDeviceName() + "  " + device.getAddress());

                byte[] bytes = scanRecord.getManufacturerSpecificData(0x460C);

                if (bytes != null) {
                    String manufactureMessage = HexConver.bytesToString(bytes);
                    // The text is parsed as hex: characters 2 to 5 form the product id. For
                    // example, "0A0050…" gives "0050", which is 80. Short payloads (6 characters
                    // or fewer) or any id other than 80 take the ordinary branch. Id 80 takes the
                    // gateway branch.
                    if (6 >= manufactureMessage.length() || Integer.parseInt(manufactureMessage.substring(2, 6), 16) != 80) {
                        dismissLoading();
                        emptyText.setVisibility(View.GONE);
                        DeviceModel deviceModel = new DeviceModel(device,scanRecord.getDeviceName());
                        String MACaddress = device.getAddress().replaceAll(":", "");
                        // The name is the advertised name plus the colon-free MAC, cut to 16
                        // characters. For example, "Drip01" and "AA:BB:CC:DD:EE:FF" give
                        // "Drip01_AABBCCDDE".
                        String name = scanRecord.getDeviceName() + "_" + MACaddress;
                        int length = Math.min(16, name.length());
                        deviceModel.setName(name.substring(0, length));
                        deviceModel.readManufacturer(HexConver.bytesToString(bytes));
                        deviceModel.mf="gw";
                        deviceAdapter.addDevice(deviceModel);
                    } else {
                        // Payloads of 35 characters or fewer with id 80 add nothing but still
                        // return, so the later checks are skipped.
                        if (manufactureMessage.length() > 35) {//show gateway
                            dismissLoading();
                            emptyText.setVisibility(View.GONE);
                            // For gateways the shown address is characters 22 to 33 of the
                            // payload, not the Bluetooth address. The adapter deduplicates on this
                            // value.
                            String mac = manufactureMessage.substring(22, 34);


                            DeviceModel deviceModel = new DeviceModel(device);
                            deviceModel.mf="gw";
                            deviceModel.address=mac;
                            deviceModel.isEncrypt = true;
                            deviceModel.pid = Integer.parseInt(manufactureMessage.substring(2,6),16);
                            if(deviceModel.name.length()<16)
                                deviceModel.name  += "_" + mac.substring(0,Math.min(15 - deviceModel.name.length(),12));
                            deviceAdapter.addDevice(deviceModel);
                        }
                        return;
                    }
                }
                // Advertisements under 0xF001 use the same layout as the id-80 gateway branch and
                // are handled the same way. This check runs even when a 0x460C entry was already
                // added.
                byte[] gwBytes = result.getScanRecord().getManufacturerSpecificData(0xF001);
                if(gwBytes!=null){
                    String manufactureMessage = HexConver.bytesToString(gwBytes);
                    if(manufactureMessage.length()>35){
                        dismissLoading();
                        emptyText.setVisibility(View.GONE);
                        String mac = manufactureMessage.substring(22, 34);


                        DeviceModel deviceModel = new DeviceModel(device);
                        deviceModel.mf="gw";
                        deviceModel.address=mac;
                        deviceModel.isEncrypt = true;
                        deviceModel.pid = Integer.parseInt(manufactureMessage.substring(2,6),16);
                        if(deviceModel.name.length()<16)
                            deviceModel.name  += "_" + mac.substring(0,Math.min(15 - deviceModel.name.length(),12));
                        deviceAdapter.addDevice(deviceModel);
                    }
                }
                byte[] akBytes = result.getScanRecord().getManufacturerSpecificData(0x5943);
                // Matches on the 0x5943 data or on an "SA_" or "SE_" name prefix. Manufacturer
                // fields are read only when the data is present.
                if(akBytes!=null||device.getName().startsWith("SA_")||device.getName().startsWith("SE_")){
                    dismissLoading();
                    emptyText.setVisibility(View.GONE);
                    DeviceModel deviceModel = new DeviceModel(device);
                    deviceModel.mf="ak";
                    if(akBytes!=null) {
                        deviceModel.readManufacturer(HexConver.bytesToString(akBytes));
                    }
                    deviceAdapter.addDevice(deviceModel);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Rescans only when request 200 came back with its first permission granted. The
        // permission check is repeated because more than one permission may be involved.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
                bluetoothManager.searchDevice(this, callback);
            }
        }
    }
}
