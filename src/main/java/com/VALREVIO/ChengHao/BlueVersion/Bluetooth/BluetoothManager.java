/*
 * Bridges app screens and a bound MyService for Bluetooth LE traffic. It starts and binds the
 * service, then passes scan, connect and write requests on to the service's binder. Incoming data
 * goes to whichever listener interfaces screens have registered through the setters. Outgoing
 * payloads from writeGwData are cut into 18-byte chunks, each framed with a random message id and
 * a 1-based sequence number, and queued so that each writeNext call sends one frame. Incoming data
 * arrives either as a raw frame, routed by its first byte, or as a no-argument call after
 * DevicePropertyLocal has changed, which drives the password check, the time sync and the refresh
 * of every listener. Every forwarding call does nothing until onServiceConnected has stored the
 * binder.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface.*;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.PasswordModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Other.WriteBuffer;
import com.VALREVIO.ChengHao.Service.MyService;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

/**
 * Shared singleton, so each listener field holds at most one registrant for the whole app, and a
 * later setter call replaces the earlier listener.
 */
public class BluetoothManager {
    private static final String TAG = "Scent";

    private static BluetoothManager instance;

    /**
     * Creates the manager lazily on the first call and hands back the stored instance on later
     * calls.
     */
    public static BluetoothManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                instance = new BluetoothManager();
            }
        }
        return instance;
    }

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every method that forwards
     * to the service checks it and silently does nothing while it is null.
     */
    private MyService.BluetoothBinder bluetoothBinder;

    private BindService bindService;
    private LoginData loginData;
    private DeviceNameData deviceNameData;
    private DeviceControl deviceControl;
    private VersionCodeData versionCodeData;
    private ChangePassword changePassword;
    private EssentialOilInfo essentialOilInfo;
    private TotalControl totalControl;
    private DeviceType deviceType;
    private LampData lampData;
    public DeviceNetworkState deviceNetworkState;
    private DeviceTokenInfo deviceTokenInfo;
    public OilCalculate oilCalculate;

    private String deviceName;
    /**
     * Starts as "ak" and is overwritten by the five-argument connectDevice.
     */
    private String mf = "ak";

    private BluetoothConnect bluetoothConnect;

    // 初始化Ble，绑定服务
    public void initBluetoothService(Context context) {
        // Runs only while no binder is held, so calls made after the service has connected are
        // no-ops. It passes the current bindService field, which may still be null; the connection
        // then skips the bind callback.
        if (bluetoothBinder == null) {
            Intent intent = new Intent(context, MyService.class);
            // Starting the service before binding keeps it alive as a started service even after
            // the binding goes away.
            context.startService(intent);
            bindBluetoothService(context, bindService);
        }
    }

    /**
     * Set once the device-type refresh has fired in deviceBackDevice(), and cleared by disconnect.
     * It is separate from DevicePropertyLocal's own initialed flag, which tracks password
     * verification.
     */
    private boolean initialed = false;

    // 服务绑定
    public void bindBluetoothService(Context context, BluetoothInterface.BindService bindService) {
        // Replaces any earlier bind listener, so only the latest caller hears the bound or unbound
        // result.
        this.bindService = bindService;
        Intent intent = new Intent(context, MyService.class);
        context.bindService(intent, connection, AppCompatActivity.BIND_AUTO_CREATE);
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "绑定服务");
            // Relies on MyService returning its own BluetoothBinder from onBind; any other binder
            // type would throw ClassCastException here.
            bluetoothBinder = (MyService.BluetoothBinder) service;
            if (BluetoothManager.this.bindService != null) {
                BluetoothManager.this.bindService.bindService(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "解绑服务");
            // Unsent gw frames are dropped because no binder is left to write them.
            writeQueue.clear();
            bluetoothBinder = null;
            if (BluetoothManager.this.bindService != null) {
                BluetoothManager.this.bindService.bindService(false);
            }
        }
    };

    // ------------------- 搜索蓝牙 -------------------

    /**
     * 开始扫描
     */
    public void searchDevice(AppCompatActivity appCompatActivity, ScanCallback scanCallback) {
        // Returns silently when the service is not bound, so no scan starts and the callback is
        // never invoked.
        if (bluetoothBinder != null) {
            bluetoothBinder.searchDevice(scanCallback);
        }
    }

    /**
     * 停止扫描
     */
    public void stopSearch(ScanCallback scanCallback) {
        if (bluetoothBinder != null) {
            bluetoothBinder.stopSearch(scanCallback);
        }
    }


    // ------------------- 连接设备 -------------------


    /**
     * 连接设备
     */
    public void connectDevice(BluetoothDevice bluetoothDevice, String mf, String deviceName, boolean isEncrypt, String mac) {
        // Connection details are recorded in DevicePropertyLocal and DeviceInfoModel before the
        // binder check, so they change even when no connection is attempted. Resetting initialed
        // to false sends the next deviceBackDevice() call back into the password branch.
        DevicePropertyLocal.getInstance().setInitialed(false);
        DevicePropertyLocal.getInstance().setMac(mac);
        DevicePropertyLocal.getInstance().setEncrypt(isEncrypt);

        DeviceInfoModel.instance.isEncrypt = isEncrypt;
        DeviceInfoModel.instance.mac = mac;
        DeviceInfoModel.instance.mf = mf;

        this.mf = mf;
        this.deviceName = deviceName;
        if (bluetoothBinder == null) {
            return;
        }
        // The service and characteristic UUIDs depend on mf and on Global's version. "gw" passes
        // three UUIDs, and any other mf value passes two plus null.
        if ("gw".equals(mf)) {
            if (Global.getInstance().version == 2) {
                bluetoothBinder.setTargetUuids("gw", "0000ff01-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb", "0000ff03-0000-1000-8000-00805f9b34fb", isEncrypt);
            } else {
                bluetoothBinder.setTargetUuids("gw", "0000ee01-0000-1000-8000-00805f9b34fb", "0000ee02-0000-1000-8000-00805f9b34fb", "0000ee03-0000-1000-8000-00805f9b34fb", isEncrypt);
            }

        } else {
            bluetoothBinder.setTargetUuids("ak", "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff6-0000-1000-8000-00805f9b34fb", null, isEncrypt);
        }
        if (bluetoothBinder != null) {
            bluetoothBinder.connectDevice(bluetoothDevice);
        }
    }

    /**
     * 连接设备
     */
    public void connectDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothBinder != null) {
            bluetoothBinder.connectDevice(bluetoothDevice);
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Clearing the flag lets the next connection fire the one-time deviceType refresh again.
        initialed = false;
        if (bluetoothBinder != null) {
            bluetoothBinder.disconnect();
        }
    }


    /**
     * 连接状态
     */
    public void connectionState(boolean isConnected) {
        // Called from outside this class with the current link state; it is dropped when no
        // BluetoothConnect listener is registered.
        if (bluetoothConnect != null) {
            bluetoothConnect.connectionState(isConnected);
        }
    }


    // ------------------- 数据发送 -------------------

    /**
     * 写入数据
     * bytes 字节数组
     */
    public void writeData(byte[] bytes) {
        Log.d(TAG, "发送：" + HexConver.bytesToString(bytes));
        if (bluetoothBinder != null && bytes != null) {
            // A frame whose first byte is 0x8f unregisters the name, control and version
            // listeners, so their replies reach no screen until those screens register again. An
            // empty array throws ArrayIndexOutOfBoundsException here.
            if (bytes[0] == (byte) 0x8f) {
                deviceNameData = null;
                deviceControl = null;
                versionCodeData = null;
            }
            bluetoothBinder.writeData(bytes);
        }
    }

    /**
     * Example: a 40-byte payload splits into chunks of 18, 18 and 4 bytes. nextInt(255) gives a
     * message id from 0 to 254. Framing and queuing run on a new thread, so the caller never waits
     * on this manager's lock.
     */
    public void writeGwData(byte[] data) {
        List<byte[]> lists = splitDataPackets(data, 18);
        Random random = new Random();
        int messageId = random.nextInt(255);
        new Thread(() -> {
            try {
                sendDataPackets(lists, messageId);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }).start();
    }

    private List<byte[]> splitDataPackets(byte[] dataArray, int packetSize) {
        List<byte[]> packets = new ArrayList<>();
        // Ceiling division: a 37-byte array gives (37+17)/18 = 3 packets of 18, 18 and 1 bytes. An
        // empty array gives zero packets, which sendDataPackets ignores.
        int totalPackets = (dataArray.length + packetSize - 1) / packetSize; // 向上取整计算总包数
        for (int i = 0; i < totalPackets; i++) {
            int startIndex = i * packetSize;
            int endIndex = Math.min(startIndex + packetSize, dataArray.length);
            packets.add(Arrays.copyOfRange(dataArray, startIndex, endIndex));
        }
        return packets;
    }

    /**
     * Holds framed gw chunks that have not been written yet. writeNext and sendDataPackets reach
     * it under this manager's lock.
     */
    Queue<byte[]> writeQueue = new LinkedList<>();
    /**
     * Sends one queued frame per call and does nothing when the queue is empty or the service is
     * unbound. The queue is shared with the write callback's thread, hence synchronized. Only the first
     * frame goes out in sendDataPackets. Each later frame needs another call here.
     */
    public synchronized void writeNext() {
        if (writeQueue.isEmpty() || bluetoothBinder == null) {
            return;
        }
        byte[] writeBuffer = writeQueue.poll();
        bluetoothBinder.writeData(writeBuffer);
    }

    private synchronized void sendDataPackets(List<byte[]> dataLists, int messageId) throws InterruptedException {
        // Clearing first means a new message throws away any unsent frames of the previous one,
        // even when the new list is empty.
        writeQueue.clear();
        if (dataLists == null || dataLists.isEmpty()) return;

        boolean needSplitEnd = false;
        for (int i = 0; i < dataLists.size(); i++) {
            byte[] packet = dataLists.get(i);
            // Each frame is laid out as [messageId][sequence][payload], with the sequence starting
            // at 1. For example, the third chunk of message 0x2A begins 2A 03.
            WriteBuffer buffer = new WriteBuffer(packet.length + 2);
            buffer.writeByte(messageId);
            buffer.writeByte(i + 1);
            buffer.writeBytes(packet);
            writeQueue.add(buffer.array());
            if (i == dataLists.size() - 1 && packet.length == 18) {
                needSplitEnd = true;
            }
        }

        // 最后一包刚好满18字节时，追加一个结束包
        if (needSplitEnd) {
            // Example: a 36-byte payload gives chunks 1 and 2 of 18 bytes each, so a third frame
            // holding only the id and sequence 3 is queued after them.
            WriteBuffer splitedBuffer = new WriteBuffer(2);
            splitedBuffer.writeByte(messageId);
            splitedBuffer.writeByte(dataLists.size() + 1);
            writeQueue.add(splitedBuffer.array());
        }

        writeNext();
    }

    // ------------------- 数据返回 -------------------

    /**
     * 数据返回处理
     */
    public void deviceBackDevice() {
        Log.d(TAG, "deviceBackDevice devicePropertyLocal:" + DevicePropertyLocal.getInstance().toString());
        // getPasswordCorrect is a nullable Boolean. Null means no login result has been stored
        // yet, and that case falls through to the refresh branch.
        if (null != DevicePropertyLocal.getInstance().getPasswordCorrect() && !DevicePropertyLocal.getInstance().getInitialed()) {
            if (DevicePropertyLocal.getInstance().getPasswordCorrect()) {
                // 密码正确。验证完毕，设备设置为初始化完毕状态，开启读取数据。
                String password = "010100";
                byte[] bytes = HexConver.hexStringToByteArray(password);
                // The flag is set before writing, so any later call goes to the refresh branch
                // instead of repeating the login steps.
                DevicePropertyLocal.getInstance().setInitialed(true);
                writeData(bytes);

                if (loginData != null) {
                    // Code 0 is reported to loginData when the password check passes, and code 1
                    // when it fails.
                    PasswordModel passwordModel = new PasswordModel(0);
                    loginData.loginData(passwordModel);
                }
                try {
                    // 连接后同步时间
                    Thread.sleep(1000);
                    // A separate DevicePropertyLocal is built instead of the shared instance. Only
                    // the encryption flag, mac and current time are set on it before it is
                    // encoded.
                    DevicePropertyLocal devicePropertyLocal = new DevicePropertyLocal();
                    devicePropertyLocal.setEncrypt(DevicePropertyLocal.instance.isEncrypt());
                    devicePropertyLocal.setMac(DevicePropertyLocal.instance.getMac());
                    devicePropertyLocal.setCurrentTime(Calendar.getInstance());
                    byte[] timeBytes = devicePropertyLocal.toByteArray();
                    Log.d(TAG, "writeTime -> " + HexConver.bytesToString(timeBytes));
                    // Sent through writeGwData, so the time bytes are chunked, framed and queued
                    // like any other gw payload.
                    BluetoothManager.getInstance().writeGwData(timeBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getLocalizedMessage());
                }
            } else {
                if (loginData != null) {
                    PasswordModel passwordModel = new PasswordModel(1);
                    loginData.loginData(passwordModel);
                }
            }
        } else {
            try {
                // The manager's own initialed flag is passed in. If this or readBluetoothData
                // throws, the error is only logged and the listeners below are still notified.
                DevicePropertyLocal.getInstance().tranToDeviceInfoModel(initialed);
                BtDataModel.readBluetoothData();
            } catch (Exception e) {
                Log.e(TAG, "tranToDeviceInfoModel Error:" + e.getMessage());
            }


            if (!initialed) {
                // The device-type refresh fires once per connection, and only after the shared
                // state holds an on value or a non-empty fixed gear.
                if (DevicePropertyLocal.getInstance().getOn() != null || (DevicePropertyLocal.getInstance().getFixedGear() != null && !DevicePropertyLocal.getInstance().getFixedGear().isEmpty())) {
                    String dev = JSONObject.toJSONString(DeviceInfoModel.getInstance());
                    Log.d(TAG, "deviceType.deviceType dev:" + dev);
                    if (deviceType != null) {
                        deviceType.deviceType(null);
                    }
                    initialed = true;
                }
            }
            // Listeners get null here instead of a frame; the byte[] overload passes them the raw
            // bytes.
            if (deviceNameData != null) {
                deviceNameData.deviceNameData(null);
            }
            if (deviceControl != null) {
                deviceControl.deviceControl(null);
            }
            if (deviceNameData != null) {
                deviceNameData.deviceLabelData(null);
            }
            if (essentialOilInfo != null) {
                essentialOilInfo.essentialOilInfo();
            }
            if (totalControl != null) {
                totalControl.totalControl(null);
            }
            if (oilCalculate != null) {
                oilCalculate.oilCalculate(null);
            }

            if (lampData != null) {
                lampData.lampData(null);
            }


            if (changePassword != null) {
                changePassword.changePassword(null);
            }
            if (versionCodeData != null) {
                versionCodeData.versionData(null);
            }
        }
    }

    /**
     * 数据返回处理
     */
    public void deviceBackDevice(byte[] bytes) {
        Log.d(TAG, "返回：" + HexConver.bytesToString(bytes));
        // A null or empty frame throws before any listener runs.
        byte command = bytes[0];

        // Every frame goes to BtDataModel first, including frames whose command byte matches no
        // case below.
        BtDataModel.readBluetoothData(bytes);

        switch (command) {
            // Codes above 0x7F need the (byte) cast to match the signed command byte; for example,
            // 0x81 is -127 as a byte. Most listeners answer to one such high code and one low
            // code.
            case (byte) 0x81:
            case 0x42:
                if (deviceNameData != null) {
                    deviceNameData.deviceNameData(bytes);
                }
                break;
            case (byte) 0x85:
            case 0x43:
                if (deviceNameData != null) {
                    deviceNameData.deviceLabelData(bytes);
                }
                break;
            case (byte) 0x86:
            case (byte) 0x88:
            case 0x44:
                if (versionCodeData != null) {
                    versionCodeData.versionData(bytes);
                }
                break;
            case (byte) 0x89:
            case 0x45:
                if (deviceType != null) {
                    deviceType.deviceType(bytes);
                }
                break;
            case (byte) 0x83:
            case 0x4A:
                if (deviceControl != null) {
                    deviceControl.deviceControl(bytes);
                }
                break;
            // Unmatched command bytes fall through without a default case and reach no listener.
            case 0x0f:
                if (changePassword != null) {
                    changePassword.changePassword(bytes);
                }
                break;
            case (byte) 0x8D:
            case 0x4B:
            case 0x48:
                if (essentialOilInfo != null) {
                    essentialOilInfo.essentialOilInfo();
                }
                break;
            case 0x4D:
                if (totalControl != null) {
                    totalControl.totalControl(bytes);
                }
                break;
            case 0x50:
                if (oilCalculate != null) {
                    oilCalculate.oilCalculate(bytes);
                }
                break;
            case 0x51:
                if (lampData != null) {
                    lampData.lampData(bytes);
                }
                break;
            case 0x52:
                if (deviceTokenInfo != null) {
                    deviceTokenInfo.deviceTokenInfo(bytes);
                }
                break;
            case 0x53:
                if (deviceNetworkState != null) {
                    deviceNetworkState.deviceNetworkState(bytes);
                }
                break;

            // Builds the PasswordModel from the reply itself, unlike the no-argument overload,
            // which uses fixed codes.
            case (byte) 0x8f:
                if (loginData != null) {
                    PasswordModel passwordModel = new PasswordModel(bytes);
                    loginData.loginData(passwordModel);
                }
                break;
        }
    }

    /**
     * Each setter replaces the previous listener, and passing null unregisters it, after which the
     * matching frames are ignored.
     */
    public void setBluetoothConnect(BluetoothConnect bluetoothConnect) {
        this.bluetoothConnect = bluetoothConnect;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }

    public void setDeviceNameData(DeviceNameData deviceNameData) {
        this.deviceNameData = deviceNameData;
    }

    public void setDeviceControl(DeviceControl deviceControl) {
        this.deviceControl = deviceControl;
    }

    public void setVersionCodeData(VersionCodeData versionCodeData) {
        this.versionCodeData = versionCodeData;
    }

    public void setChangePassword(ChangePassword changePassword) {
        this.changePassword = changePassword;
    }

    public void setEssentialOilInfo(EssentialOilInfo essentialOilInfo) {
        this.essentialOilInfo = essentialOilInfo;
    }

    public EssentialOilInfo getEssentialOilInfo() {
        return essentialOilInfo;
    }

    public void setTotalControl(TotalControl totalControl) {
        this.totalControl = totalControl;
    }

    public void setOilCalculate(OilCalculate oilCalculate) {
        this.oilCalculate = oilCalculate;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setLampData(LampData lampData) {
        this.lampData = lampData;
    }

    public void setDeviceNetworkState(DeviceNetworkState deviceNetworkState) {
        this.deviceNetworkState = deviceNetworkState;
    }

    public void setDeviceTokenInfo(DeviceTokenInfo deviceTokenInfo) {
        this.deviceTokenInfo = deviceTokenInfo;
    }

    /**
     * Returns the name given to the last five-argument connectDevice call, or null if that method
     * has never been called.
     */
    public String getDeviceName() {
        return deviceName;
    }
}
