/*
 * Declares one small callback interface per kind of device event, so a listener implements only
 * the kinds it needs. Booleans report binding or connection state, and byte arrays carry frame
 * data.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import com.VALREVIO.ChengHao.Device.Data.PasswordModel;

// Listener kinds that BluetoothManager holds one slot of each; byte[] arguments may be null (read the models then).
public interface BluetoothInterface {
    interface BindService { void bindService(boolean bound); }

    interface LoginData { void loginData(PasswordModel data); }

    /**
     * The only kind with two callbacks, one for the name and one for the label.
     */
    interface DeviceNameData {
        void deviceNameData(byte[] data);

        void deviceLabelData(byte[] data);
    }

    interface DeviceControl { void deviceControl(byte[] data); }

    interface VersionCodeData { void versionData(byte[] bytes); }

    interface ChangePassword { void changePassword(byte[] data); }

    interface EssentialOilInfo { void essentialOilInfo(); }

    interface TotalControl { void totalControl(byte[] data); }

    interface DeviceType { void deviceType(byte[] data); }

    interface LampData { void lampData(byte[] data); }

    interface DeviceNetworkState { void deviceNetworkState(byte[] result); }

    interface DeviceTokenInfo { void deviceTokenInfo(byte[] data); }

    interface OilCalculate { void oilCalculate(byte[] data); }

    /**
     * Carries only the new connection state, not which device changed.
     */
    interface BluetoothConnect { void connectionState(boolean state); }
}
