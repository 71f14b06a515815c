/*
 * Scans Bluetooth LE adverts for devices that the scan filter marks as SIM devices, connects to
 * the one the user taps, reads an IMEI from it and registers that IMEI with the server. Scan
 * results pass a manufacturer-data check and a duplicate-address check before they are added to
 * the adapter list. After a tap, connectDevice runs. Once a connection is reported,
 * bluetoothConnectSuccess writes the single byte 0x52. The device-token callback then turns the
 * reply into IMEI and sends bindDevice with the current location, and netCallback disconnects and
 * either opens AddSuccessActivity or shows an error. IMEI is shared with bluetoothDisconnect,
 * which treats an empty value as a timeout.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.WifiDeviceAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//通过sim卡配网
public class SIMDeviceActivity extends BaseActivity {

    private WifiDeviceAdapter deviceAdapter;
    private TextView emptyText;
    
    /**
     * Addresses already listed. The scan callback checks this list, so a device that advertises
     * repeatedly appears only once.
     */
    private List<String> addressList;
    /**
     * Stays empty until a reply of more than one byte arrives. bluetoothDisconnect shows a timeout
     * while it is empty and resets a non-empty value to empty.
     */
    private String IMEI;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simdevice);
        
        initializeAppearance();
        initializeDataSource();
        showLoading();
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is stopped only here, so it keeps running while screens such as
        // AddSuccessActivity are on top.
        bluetoothManager.stopSearch(callback);
    }
    
    
    //外观初始化
    private void initializeAppearance() {
        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);
    
        emptyText = findViewById(R.id.device_empty_text);
    
        deviceAdapter = new WifiDeviceAdapter(this);
    
        ListView listView = findViewById(R.id.sim_device_list);
        listView.setAdapter(deviceAdapter);
    
        //设置点击回调函数
        deviceAdapter.onClickListener = new WifiDeviceAdapter.OnClickListener() {
            @Override
            public void onClick(DeviceModel model) {
                showLoading();
                // A version string of "02" sets deviceInfo.heart before connecting. Any other
                // version clears it.
                deviceInfo.heart = model.version.equals("02");
                bluetoothManager.connectDevice(model.device);
            }
        };
    }
    
    //数据源初始化
    private void initializeDataSource() {
        // Location updates start here, so Global's location is available when the bind request is
        // built later.
        Global.getInstance().requestLocationUpdates();
        IMEI = "";
        addressList = new ArrayList<>();
        // Scanning waits for both the service bind and the permission check. If
        // SearchDeviceRelatedPermissions returns false, the scan starts instead from
        // onRequestPermissionsResult with request code 200.
        bluetoothManager.bindBluetoothService(this, new BluetoothInterface.BindService() {
            @Override
            public void bindService(boolean isBind) {
                if (isBind){
                    if (Permissions.SearchDeviceRelatedPermissions(SIMDeviceActivity.this, 200)){
                        bluetoothManager.searchDevice(SIMDeviceActivity.this, callback);
                    }
                }
            }
        });
        bluetoothManager.initBluetoothService(this);
        bluetoothManager.setDeviceTokenInfo(new BluetoothInterface.DeviceTokenInfo() {
            @Override
            public void deviceTokenInfo(byte[] data) {
                // The first byte is skipped and the rest is decoded as UTF-8. For example, a
                // 16-byte reply yields the IMEI text from its last 15 bytes. A reply of zero or
                // one byte is reported as a device error.
                if (data.length > 1){
                    IMEI = new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8);
                    Body body = new Body();
                    body.add("mac", IMEI);
                    // The IMEI is sent under the "mac" key, and Global's location fields are
                    // merged into the same body.
                    body.addAll(Global.getInstance().getLocation());
                    NetworkManager.getInstance().requestApi.bindDevice(body, Body.headerObject()).enqueue(netCallback);
                }
                else {
                    dismissLoading();
                    addFailure(getString(R.string.device_err));
                }
            }
        });
    }
    
    private void addFailure(final String message) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.imageView.setImageResource(R.drawable.pop_error);
        dialog.textView.setText(message);
    }
    
    
    //重新搜索
    @Override
    public void rightButtonClick() {
        // The duplicate list is cleared together with the adapter list. Without this, devices
        // already seen would be skipped after a refresh.
        addressList.clear();
        deviceAdapter.dataSourceList.clear();
        deviceAdapter.notifyDataSetChanged();
        showLoading();
        if (Permissions.SearchDeviceRelatedPermissions(this, 200)){
            bluetoothManager.searchDevice(this, callback);
        }
    }
    
    
    @Override
    public void bluetoothConnectSuccess() {
        bluetoothManager.writeData(new byte[]{(byte)0x52});
    }
    
    @Override
    public void bluetoothDisconnect() {
        dismissLoading();
        // An empty IMEI means no usable reply arrived before the link dropped, so a timeout toast
        // appears. After a bind attempt the value is reset for the next device.
        if (IMEI.isEmpty()){
            Toast.makeText(this, R.string.time_out, Toast.LENGTH_LONG).show();
        }
        else {
            IMEI = "";
        }
    }
    
    
    //权限回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (Permissions.SearchDeviceRelatedPermissions(this, 200)){
                bluetoothManager.searchDevice(this, callback);
            }
        }
    }
    
    //扫描回调
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // Adverts with no device name or no address are ignored.
            if (device.getName() == null || device.getAddress() == null){
                return;
            }
        
            //判断是否为sim卡设备
            byte[] bytes = result.getScanRecord().getManufacturerSpecificData(22851);
            // Keeps only adverts whose manufacturer data for id 22851 has at least five bytes, and
            // whose fifth byte, written by HexConver.intToBinary at width 8, starts with "10".
            if (bytes  == null || bytes.length <= 4 || !(HexConver.intToBinary(bytes[4], 8).startsWith("10"))){
                return;
            }
        
            DeviceModel dm = new DeviceModel(device);
            // The first sighting of an address ends loading, hides the empty text and parses the
            // manufacturer data, as a hex string, into the model. Later adverts from the same
            // address are ignored.
            if (!addressList.contains(dm.address)){
                dismissLoading();
                emptyText.setVisibility(View.GONE);
                addressList.add(dm.address);
                dm.readManufacturer(HexConver.bytesToString(bytes));
                deviceAdapter.dataSourceList.add(dm);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    };
    
    
    private final Callback<BackDataModel> netCallback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // The Bluetooth link is dropped on every reply, whether it succeeded or not, so the
            // device is released whatever the outcome.
            bluetoothManager.disconnect();
            // A missing body, or any code other than 200, is shown as an error. With no body the
            // dialog text is empty.
            if (response.body() == null || response.body().code != 200){
                addFailure(response.body() != null ? response.body().message : "");
                return;
            }
            // On success, the "sno" value from the response data is passed on to
            // AddSuccessActivity.
            startActivity(new Intent(SIMDeviceActivity.this, AddSuccessActivity.class).putExtra("sno", response.body().getJSONData().getString("sno")));
        }
    
        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            bluetoothManager.disconnect();
            addFailure(t.getMessage());
        }
    };
}
