/*
 * Gives each subclass fragment its host Context and the shared DeviceInfoModel and
 * BluetoothManager singletons, all set in onAttach so they are ready before the fragment's
 * creation and view callbacks run.
 */
package com.VALREVIO.ChengHao.Base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;

/** Parent of the app's fragments: host activity, current device info and Bluetooth manager. */
public class BaseFragment extends Fragment {
    /**
     * Null until onAttach runs.
     */
    protected Context context;
    protected DeviceInfoModel infoModel;
    protected BluetoothManager bluetoothManager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        infoModel = DeviceInfoModel.getInstance();
        bluetoothManager = BluetoothManager.getInstance();
    }
}
