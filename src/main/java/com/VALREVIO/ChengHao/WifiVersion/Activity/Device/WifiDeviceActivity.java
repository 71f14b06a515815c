/*
 * Scans Bluetooth LE adverts for two kinds of device, adds each new one to a list, and hands the
 * tapped device to BTAddDeviceActivity. Each advert is tested twice, once as an "ak" device and
 * once as a "gw" device. Both tests share addressList, so an address is listed only once. The scan
 * starts after the service binds and permission is granted, restarts in onRestart and on refresh,
 * and stops in onStop, so it pauses while another screen covers this one.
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

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.WifiDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiDeviceActivity extends BaseActivity {

    private WifiDeviceAdapter deviceAdapter;
    private TextView emptyText;
    
    /**
     * Addresses already listed. For gw devices it holds the MAC read from the advert, not the
     * Bluetooth address.
     */
    private List<String> addressList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_device);
        
        initializeAppearance();
        initializeDataSource();
        showLoading();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the scan that onStop halted.
        bluetoothManager.searchDevice(this, callback);
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
        bluetoothManager.stopSearch(callback);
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
    
    //外观初始化
    private void initializeAppearance() {

        deviceAdapter = new WifiDeviceAdapter(this);
        ListView listView = findViewById(R.id.list_device);
        listView.setAdapter(deviceAdapter);
        //设置点击回调函数
        deviceAdapter.onClickListener = new WifiDeviceAdapter.OnClickListener() {
            @Override
            public void onClick(DeviceModel model) {
                // deviceInfo.heart is true only when the version string is "02", as on the SIM
                // screen.
                deviceInfo.heart = model.version.equals("02");
                Intent intent = new Intent(WifiDeviceActivity.this, BTAddDeviceActivity.class);
                // Only the BluetoothDevice travels in the intent. The other chosen fields are set
                // on the DeviceInfoModel singleton before startActivity.
                intent.putExtra("device", model.device);
                DeviceInfoModel.instance.mf = model.mf;
                DeviceInfoModel.instance.isEncrypt = model.isEncrypt;
                DeviceInfoModel.instance.deviceName = model.name;
                DeviceInfoModel.instance.mac = model.address;
                DeviceInfoModel.instance.pid = model.pid;
                startActivity(intent);
            }
        };
    }

    //数据源初始化
    private void initializeDataSource() {
        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);
        emptyText = findViewById(R.id.device_empty_text);
        addressList = new ArrayList<>();
        bluetoothManager.bindBluetoothService(this, new BluetoothInterface.BindService() {
            @Override
            public void bindService(boolean isBind) {
                if (isBind){
                    if (Permissions.SearchDeviceRelatedPermissions(WifiDeviceActivity.this, 200)){
                        bluetoothManager.searchDevice(WifiDeviceActivity.this, callback);
                    }
                }
            }
        });
        bluetoothManager.initBluetoothService(this);
    }
    
    
    //重新搜索
    @Override
    public void rightButtonClick() {
        // Clearing addressList along with the list lets every device be found again on rescan.
        addressList.clear();
        deviceAdapter.dataSourceList.clear();
        deviceAdapter.notifyDataSetChanged();
        showLoading();
        if (Permissions.SearchDeviceRelatedPermissions(this, 200)){
            bluetoothManager.searchDevice(this, callback);
        }
    }
    
    //扫描回调
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (device.getName() == null || device.getAddress() == null){
                return;
            }
            // Uses the same manufacturer id as the SIM screen, but here the fifth byte's binary
            // form must start with "01".
            byte[] bytes = result.getScanRecord().getManufacturerSpecificData(22851);
    
            //判断是否为ak设备
            if (bytes != null && bytes.length > 4 && HexConver.intToBinary(bytes[4], 8).startsWith("01")){
                DeviceModel dm = new DeviceModel(device);
                dm.mf = "ak";
                if (!addressList.contains(dm.address)){
                    dismissLoading();
                    if (emptyText != null){
                        emptyText.setVisibility(View.GONE);
                    }
                    addressList.add(dm.address);
                    dm.readManufacturer(HexConver.bytesToString(bytes));
                    deviceAdapter.dataSourceList.add(dm);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
            
            //判断是否为gw设备
            byte[] gwData = result.getScanRecord().getManufacturerSpecificData(0xF001);
            if (gwData == null){
                gwData = result.getScanRecord().getManufacturerSpecificData(17932);
                if (gwData != null){
                    String gwHex = HexConver.bytesToString(gwData);
                    if (6 <= gwHex.length()){
                        if (80 != Integer.parseInt(gwHex.substring(2,6), 16)){
                            gwData = null;
                        }
                    }
                }
            }
            if (gwData != null){
                String gwHex = HexConver.bytesToString(gwData);
                // More than 35 hex characters means at least 18 bytes, so gwData[17] below is in
                // range. Characters 22 to 33 (bytes 11 to 16) become the MAC, and characters 2 to
                // 5 become the pid.
                if (gwHex.length() > 35){
                    String mac = gwHex.substring(22, 34);
                    DeviceModel dm = new DeviceModel(device);
                    dm.mf = "gw";
                    dm.address = mac;
                    dm.pid = Integer.parseInt(gwHex.substring(2, 6), 16);
    
                    // Names shorter than 16 get "_" plus the start of the MAC, capped so the
                    // result is at most 16 characters. For example, "GW" takes min(16-2-1, 12) =
                    // 12 MAC characters, which gives 15 characters. A name of length 15 takes 0
                    // and becomes 16 characters long.
                    if (dm.name.length() < 16){
                        dm.name = dm.name + "_" + mac.substring(0, Math.min(16-dm.name.length()-1, 12));
                    }
                    // Listed only when bit 1 of byte 17 is set. For example, 0x02 or 0x03 passes
                    // but 0x01 does not. gw rows do not call readManufacturer.
                    if (!addressList.contains(dm.address) && (gwData[17] >> 1 & 1) == 1){
                        dismissLoading();
                        addressList.add(dm.address);
                        deviceAdapter.dataSourceList.add(dm);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
}
