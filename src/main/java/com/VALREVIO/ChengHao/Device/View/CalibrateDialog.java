/*
 * Lets the user correct one aroma channel's remaining oil, showing the uncalibrated amount next to
 * an editable current value capped at the channel total. On confirm, a changed value is run
 * through CalculateModel. The result is then pushed to the device over Bluetooth or over the
 * IoT/WiFi channel, chosen by app version and manufacturer code. The dialog then closes and
 * notifies listener.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.EditAmountView;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.Collections;
import java.util.List;

public class CalibrateDialog extends AlertDialog {
    private final AromaModel aromaModel;
    public CalibrateDialog.OnClickListener listener;

    public CalibrateDialog(Context context, AromaModel aromaModel) {
        super(context);
        this.aromaModel = aromaModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_calibrate);

        TextView oldOilAmountText = findViewById(R.id.text_old_amount); // 旧值
        EditAmountView oilAmountView = findViewById(R.id.oil_amount); // 新值
        // The old amount is shown as plain millilitres, and the editor starts from remainder as an
        // absolute value limited to total.
        oldOilAmountText.setText(aromaModel.oldOilAmount + "ml"); // 表示原始、未校准后的实际余量
        oilAmountView.setAmount(String.valueOf(aromaModel.remainder)); // 显示时不为百分比，直接显示数值
        oilAmountView.maxValueLimit(aromaModel.total);

        findViewById(R.id.button_confirm).setOnClickListener(v -> {
            // Nothing is recalculated or sent when the field is empty or equals the stored
            // remainder. CalculateModel takes a zero-based index, so channel index 1 maps to slot
            // 0, and the fog calculation runs before the daily one.
            if (!oilAmountView.getAmount().isEmpty() && Integer.parseInt(oilAmountView.getAmount()) != aromaModel.remainder) {
                CalculateModel.fogCalculate(aromaModel.index - 1, Integer.parseInt(oilAmountView.getAmount()));
                CalculateModel.dayCalculate(aromaModel.index - 1);

                if (Global.getInstance().version == 1) {
                    if ("gw".equals(DeviceInfoModel.getInstance().mf)) {
                        BtDataModel.writeGwOilCalculate(false);
                    } else {
                        List<byte[]> dataList = BtDataModel.writeOilCalculate();
                        // Packets go out from a worker thread 200 ms apart, so the sleep does not
                        // block the UI thread.
                        new Thread(() -> {
                            try {
                                for (byte[] data : dataList) {
                                    BluetoothManager.getInstance().writeData(data);
                                    Thread.sleep(200);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                } else {
                    // Above version 1 gw units get property "8" over IoT, while other units get a
                    // WiFi command string.
                    if ("gw".equals(DeviceInfoModel.getInstance().mf)) {
                        IOTDataParse.writeDeviceProperty(Collections.singletonList("8"));
                    } else {
                        WifiDataModel.writeWifiData("a~J");
                    }
                }
            }
            // Dismiss and the listener run on every confirm, whether or not anything was sent.
            dismiss();
            if (listener != null) {
                listener.clickListener();
            }
        });
    }

    public interface OnClickListener {
        void clickListener();
    }
}
