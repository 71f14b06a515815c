/*
 * Runs one Bluetooth LE GATT link for the app and exposes it through BluetoothBinder, which sets
 * the target UUIDs and the mode string mf, scans, connects, disconnects and writes. The GATT
 * callback moves each connection through a fixed order: connected, then a 128-byte MTU request,
 * then service discovery when the MTU reply arrives, then notifications on the read
 * characteristic, and finally BluetoothManager.connectionState(true). In "gw" mode, incoming
 * packets are gathered into dataBuffer on a single-thread executor and parsed once a short packet
 * ends the message. Other modes forward each packet unchanged to BluetoothManager on the UI thread
 * of the top activity. setTargetUuids has to run before connectDevice, because the UUIDs are
 * matched only during discovery.
 */
package com.VALREVIO.ChengHao.Service;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.BluetoothDataParser;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.BTAddDeviceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 蓝牙服务
 */
public class MyService extends Service {

    private static final String TAG = "Scent";

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothManager bluetoothManager;
    /**
     * The characteristic whose UUID matches targetReadCharacteristicUuid. Notifications are
     * enabled on it, and outside gw mode writeData also writes to it. It is null until discovery
     * finds it and again after a disconnect.
     */
    private BluetoothGattCharacteristic gattCharacteristic;

    private BluetoothGattCharacteristic writeGattCharacteristic;        //目标写入数据

    private String targetServiceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";      //操作服务
    private String targetReadCharacteristicUuid = "0000fff6-0000-1000-8000-00805f9b34fb";     //读取数据通道
    /**
     * Null until setTargetUuids supplies a value. String.equals(null) is false, so while it is
     * null no characteristic is stored in writeGattCharacteristic and gw writes are skipped.
     */
    private String targetWriteCharacteristicUuid = null;    //写入数据通道
    /**
     * "gw" selects acknowledged writes on writeGattCharacteristic and buffered, parsed
     * notifications. Any other value, including this default, writes to gattCharacteristic and
     * passes each raw packet on.
     */
    private String mf = "ak";


    private final BluetoothBinder bluetoothBinder = new BluetoothBinder();

    public class BluetoothBinder extends Binder {
        /**
         * These fields are read only in onServicesDiscovered and on the write and notify paths. A
         * change made after discovery therefore affects only the mode checks, not which
         * characteristics were picked.
         */
        public void setTargetUuids(String mf, String targetServiceUuid, String targetReadCharacteristicUuid, String targetWriteCharacteristicUuid, boolean isEncrypt) {
            MyService.this.mf = mf;
            MyService.this.targetServiceUuid = targetServiceUuid;
            MyService.this.targetReadCharacteristicUuid = targetReadCharacteristicUuid;
            MyService.this.targetWriteCharacteristicUuid = targetWriteCharacteristicUuid;
            MyService.this.isEncrypt = isEncrypt;
        }

        /**
         * When the adapter is off, this only asks the system to turn it on and does not scan, so
         * the caller has to search again. From Android 12 (API 31) onward, a missing
         * BLUETOOTH_SCAN permission makes the call do nothing, with no error.
         */
        public void searchDevice(ScanCallback callback) {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                            bluetoothAdapter.getBluetoothLeScanner().startScan(callback);
                        }
                    } else {
                        bluetoothAdapter.getBluetoothLeScanner().startScan(callback);
                    }
                } else {
                    bluetoothAdapter.enable();
                }
            }
        }

        /**
         * Each guard skips the call quietly: no callback, no adapter, or no LE scanner (which can
         * happen while Bluetooth is off).
         */
        public void stopSearch(ScanCallback callback) {
            if (callback != null && bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(callback);
            }
        }

        public void connectDevice(BluetoothDevice device) {
            Log.d(TAG, "connectDevice: 连接设备; mac:" + (device != null ? device.getAddress() : ""));
            // autoConnect is false, so this is a direct connection attempt; the outcome arrives in
            // callback.
            // A link still open is closed first, so its late disconnect cannot close the new one.
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
            }
            bluetoothGatt = device.connectGatt(MyService.this, false, callback);
        }

        /**
         * This only requests the disconnect. Closing the gatt and clearing the characteristics
         * happens later, in onConnectionStateChange with STATE_DISCONNECTED.
         */
        public void disconnect() {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
        }


        /**
         * An empty array is ignored. Writes made before discovery has found the needed
         * characteristic are dropped without notice.
         */
        public void writeData(byte[] b) {
            if ("gw".equals(mf)) {
                if (writeGattCharacteristic != null && bluetoothGatt != null && b.length > 0) {
                    Log.d(TAG, "GW发送：" + HexConver.bytesToString(b));
                    writeGattCharacteristic.setValue(b);
                    // With WRITE_TYPE_DEFAULT the peripheral acknowledges each write and
                    // onCharacteristicWrite fires, which drives writeNext in gw mode.
                    writeGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    bluetoothGatt.writeCharacteristic(writeGattCharacteristic);
                }
            } else {
                // Outside gw mode the write type is left unchanged and nothing is chained on the
                // write acknowledgment.
                if (gattCharacteristic != null && bluetoothGatt != null && b.length > 0) {
                    gattCharacteristic.setValue(b);
                    bluetoothGatt.writeCharacteristic(gattCharacteristic);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return bluetoothBinder;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "创建服务");
        // Shared BluetoothManager singleton that receives connection state and incoming data.
        bluetoothManager = BluetoothManager.getInstance();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "服务启动");
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "服务销毁");
        // Stops the heartbeat that the constructor scheduled. Without this, the heartbeat task
        // would keep running after the service is destroyed.
        timer.cancel();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        // No new packet tasks are accepted after this; tasks already queued still run.
        singleThreadExecutor.shutdown();
    }


    /**
     * Chooses between the encrypted and the plain parser for gw messages.
     */
    private boolean isEncrypt = false;

    /**
     * One worker thread keeps gw packets in arrival order. It is also the only thread that touches
     * dataBuffer, including both clear calls, so the list needs no locking.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each entry is one gw packet minus its first two bytes, held until a packet shorter than 20
     * bytes ends the message.
     */
    final List<byte[]> dataBuffer = new ArrayList<>();  //存储未处理的数据

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        //连接状态改变
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "连接成功");
                // Service discovery is not started here. It waits for onMtuChanged, so discovery
                // runs after the MTU exchange.
                bluetoothGatt.requestMtu(128);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The gatt is closed and released so the next connectDevice starts fresh, and the
                // shared device models are reset (DeviceInfoModel is kept while the add page binds it).
                Log.d(TAG, "断开连接");
                bluetoothGatt.close();
                bluetoothGatt = null;
                gattCharacteristic = null;
                writeGattCharacteristic = null;
                // A message cut off by the drop is not merged into the next one.
                singleThreadExecutor.execute(dataBuffer::clear);
                bluetoothManager.connectionState(false);
                // The last entry in Global.activities is treated as the visible screen. When that
                // screen is not BTAddDeviceActivity, the device model is dropped.
                if (!Global.getInstance().activities.get(Global.getInstance().activities.size() - 1).getClass().equals(BTAddDeviceActivity.class)) {
                    DeviceInfoModel.instance = null;
                }
                DevicePropertyLocal.setInstanceNull();
            }
        }

        //开启通道监听
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only the first service matching targetServiceUuid is searched, because the loop
                // breaks after it.
                for (BluetoothGattService service : gatt.getServices()) {
                    if (service.getUuid().toString().equals(targetServiceUuid)) {
                        //获取通知通道
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().toString().equals(targetReadCharacteristicUuid)) {
                                gattCharacteristic = characteristic;

                                // Enabling notification locally is not enough. Writing
                                // ENABLE_NOTIFICATION_VALUE to the standard Client Characteristic
                                // Configuration descriptor (0x2902) is what makes the peripheral
                                // start sending.
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                bluetoothGatt.writeDescriptor(descriptor);
                                Log.d(TAG, "注册监听");

                                // Connected is reported 500 ms after the descriptor write is
                                // queued. A separate thread does the wait so the GATT callback
                                // thread is not blocked.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                            bluetoothManager.connectionState(true);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else if (characteristic.getUuid().toString().equals(targetWriteCharacteristicUuid)) {  //指定写入数据通道
                                writeGattCharacteristic = characteristic;
                            }
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Discovery starts whatever the status, so a rejected MTU request still leads on to
            // discovery.
            gatt.discoverServices();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if ("gw".equals(mf)) {
                    // In gw mode each acknowledged write asks BluetoothManager for its next write,
                    // so gw writes go out one acknowledgment at a time.
                    BluetoothManager.getInstance().writeNext();
                }
            } else {
                Log.e(TAG, "写入失败 status=" + status);

            }
        }

        //数据回调
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // The array is read on the callback thread, and the lambdas below capture this
            // reference.
            byte[] bytes = characteristic.getValue();


            if ("gw".equals(mf)) {
                singleThreadExecutor.execute(() -> {
                    Log.d(TAG, "onCharacteristicChanged MF_GW: " + HexConver.bytesToString(bytes));
                    // The first two bytes of every packet are left out of the merged message.
                    byte[] copyBytes = Arrays.copyOfRange(bytes, 2, bytes.length);
                    dataBuffer.add(copyBytes);

                    // A packet shorter than 20 bytes ends a message. For example, packets of 20,
                    // 20 and 7 bytes are buffered as 18 + 18 + 5 = 41 bytes, and that merged block
                    // is parsed.
                    if (bytes.length < 20) {
                        // The parsers receive this copy, so clearing dataBuffer afterwards does
                        // not empty what they are reading.
                        List<byte[]> copyDataBuffer = new ArrayList<>(dataBuffer);
                        // A merged message equal to this fixed byte sequence is thrown away
                        // without parsing or any callback.
                        if ("02030405060708090a0b0c0d0e".equals(DataUtil.byteArrayToHexString(BluetoothDataParser.mergeByteArrays(copyDataBuffer)))) {
                            dataBuffer.clear();
                            return;
                        }
                        // The check uses the characteristic of the final packet. Messages from
                        // this UUID go to the network-state listener, if one is set, instead of
                        // the device parsers.
                        if (characteristic.getUuid().toString().equals("0000ff02-0000-1000-8000-00805f9b34fb")) {     //自定义设备网络状态通道
                            dataBuffer.clear();
                            if (bluetoothManager.deviceNetworkState != null) {
                                bluetoothManager.deviceNetworkState.deviceNetworkState(BluetoothDataParser.mergeByteArrays(copyDataBuffer));
                            }
                        } else {
                            if (isEncrypt) {
                                BluetoothDataParser.parseEncryptDeviceLocal(copyDataBuffer);
                            } else {    //如果不加密
                                BluetoothDataParser.parseToDeviceLocal(copyDataBuffer);
                            }
                            dataBuffer.clear();
                            // The parsed result is announced on the UI thread of the top activity
                            // in Global.activities.
                            Global.getInstance().activities.get(Global.getInstance().activities.size() - 1).runOnUiThread(() -> {
                                bluetoothManager.deviceBackDevice();
                            });

                        }
                    }
                });

            } else {
                // Outside gw mode every notification is passed on whole, with no buffering and no
                // trimmed header.
                Global.getInstance().activities.get(Global.getInstance().activities.size() - 1).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothManager.deviceBackDevice(bytes);
                    }
                });
            }
        }

    };

    // Heartbeat timer, cancelled in onDestroy.
    private final java.util.Timer timer = new java.util.Timer();

    /**
     * Sends the heartbeat on the Timer's own thread: the first run is immediate, then one every
     * 5000 ms. Each run sends only while DeviceInfoModel's heart flag is true.
     */
    public MyService() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (DeviceInfoModel.getInstance().heart) {
                    BluetoothManager.getInstance().writeData(new byte[]{(byte) 0xE0, (byte) 0xAA, (byte) 0x55});
                }
            }
        }, 0, 5000);
    }

}
