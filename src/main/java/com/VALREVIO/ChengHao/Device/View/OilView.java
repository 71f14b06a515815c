/*
 * Drives the oil panel of a device screen. It builds the layout variant picked by the device's
 * oilUI code and flags, fills it from the current AromaModel, and turns user edits back into
 * device writes. The constructor inflates the views first. Only single-aroma devices then register
 * Bluetooth callbacks that redraw the panel. saveOilData and the click handlers read aromaModel,
 * so setAromaModel has to be called before them. saveOilData compares the edited fields with the
 * model and updates the model. For version 1 it returns Bluetooth frames; for later versions it
 * sends Wi-Fi or IoT property writes itself.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OilView implements View.OnClickListener {
    private final Context context;
    /**
     * Null until setAromaModel is called; updateOilAmount skips all refreshing while it is null.
     */
    private AromaModel aromaModel;
    private final DeviceInfoModel deviceInfoModel;

    private EditText aromaName;  //油名
    private CheckBox fogSwitch;
    private EditAmountView oilTotal; //油总量
    private EditAmountView oilRemain;   //油余量
    private EditAmountView fogAmount;   //有雾油量
    private EditAmountView dayAmount;   //剩余时间
    private EditAmountView batteryAmount;   //电池电量
    private OilRoundView oilRoundView;  //余量圆

    /**
     * Public so the owner can reach the master switch row; this class only decides whether that
     * row's layout may be collapsed.
     */
    public TotalControlView totalControlView;  //总控制器

    public OilView(Context context, View view) {
        this.context = context;
        deviceInfoModel = DeviceInfoModel.getInstance();
        initializeAppearance(view);
        // Only single-aroma devices register the Bluetooth callbacks here; with many aromas this
        // constructor registers none.
        if (!deviceInfoModel.manyAroma) {
            initializeDataSource();
        }
    }

    /**
     * For version 1 the returned list holds the frames to send, in the order the changes were
     * found; for later versions the list stays empty and the writes are sent before returning.
     * Empty edit fields count as unchanged.
     */
    public List<byte[]> saveOilData() {
        StringBuffer wifiData = new StringBuffer();
        List<byte[]> rtnList = new ArrayList<>();
        List<String> propList = new ArrayList<>();

        // The model takes the new name only after the length check. A name over 16 bytes is
        // not stored; only a toast is shown and nothing is written.
        if (!aromaName.getText().toString().isEmpty() && !aromaName.getText().toString().equals(aromaModel.name)) {
            // The limit is in UTF-8 bytes, not characters: six Chinese characters take 18 bytes
            // and are rejected, while sixteen ASCII letters pass.
            if (aromaName.getText().toString().getBytes(StandardCharsets.UTF_8).length <= 16) {
                aromaModel.name = aromaName.getText().toString();
                if (Global.getInstance().version == 1) {
                    rtnList.add(BtDataModel.writeOilName());
                } else wifiData.append("S");
            } else Toast.makeText(context, R.string.longer16, Toast.LENGTH_LONG).show();
        }
        if ("010".equals(deviceInfoModel.oilUI)) {
            if (!fogAmount.getAmount().isEmpty() && !oilRemain.getAmount().isEmpty()) {
                // A write happens only when one of the two values differs from the model, so
                // saving twice with the same inputs sends nothing the second time.
                if (Integer.parseInt(oilRemain.getAmount()) != aromaModel.remainder || Float.parseFloat(fogAmount.getAmount()) != aromaModel.fogAmount) {
                    aromaModel.remainder = Integer.parseInt(oilRemain.getAmount());
                    aromaModel.fogAmount = Float.parseFloat(fogAmount.getAmount());
                    // Passes index - 1 to dayCalculate, then redraws the fields from the updated
                    // model.
                    CalculateModel.dayCalculate(aromaModel.index - 1);
                    updateOilAmount();
                    if (Global.getInstance().version == 1) {
                        rtnList.addAll(BtDataModel.writeOilCalculate());
                    } else {
                        // Both channels are filled so the sending step below can pick either one:
                        // the property id list for gw devices, or the command string for other
                        // Wi-Fi devices.
                        propList.add("8");
                        wifiData.append("~a~J");
                    }
                }
            }
        } else if (deviceInfoModel.oilUI.equals("011") && !oilRemain.getAmount().isEmpty()) {
            int remain = Integer.parseInt(oilRemain.getAmount());
            if (aromaModel.remainder != remain) {
                aromaModel.remainder = remain;
                updateOilAmount();
                if (Global.getInstance().version == 1) {
                    byte[] frame = BtDataModel.writeOilAmount();
                    // writeOilAmount may return null, in which case no frame is added for this
                    // change.
                    if (frame != null) rtnList.add(frame);
                } else wifiData.append("~J");
            }
        }
        // Wi-Fi writes go out only if some change appended to the string. On gw devices the
        // property list is sent in place of the string.
        if (!wifiData.toString().isEmpty() && Global.getInstance().version > 1) {
            if (deviceInfoModel.mf.equals("gw")) {
                IOTDataParse.writeDeviceProperty(propList);
            } else if (!wifiData.toString().isEmpty())
                WifiDataModel.writeWifiData(wifiData.toString());
        }
        return rtnList;
    }

    /**
     * Picks one amount sub-layout by priority: round battery first, then oilUI 010 (fog amount,
     * remainder, days, calibrate button), then 100 (aroma editor inflated into the amount area),
     * else total and remainder. Only the chosen branch's fields are set, which updateOilAmount
     * depends on.
     */
    private void initializeAppearance(View view) {
        LinearLayout oilAmountLayout = view.findViewById(R.id.oil_amount_layout);
        LinearLayout aromaLayout = view.findViewById(R.id.aroma_name_layout);

        totalControlView = new TotalControlView(context, view.findViewById(R.id.switch_layout));
        oilRoundView = view.findViewById(R.id.oil_round_view);

        // Bound first so aromaName and fogSwitch exist even when this layout is hidden; the 100
        // branch later rebinds them to the editor it inflates.
        initAromaNameLayout(aromaLayout);
        if ("gw".equals(deviceInfoModel.mf)) aromaLayout.setVisibility(View.GONE);
        // Any layout other than 010 lets the switch row collapse when all of its switches are
        // hidden, and it drops the calibrate button.
        if (!"010".equals(deviceInfoModel.oilUI)) {
            totalControlView.hidLayout();
            view.findViewById(R.id.button_calibrate).setVisibility(View.GONE);
        }
        if (deviceInfoModel.blueVersion == 2.0 || (deviceInfoModel.battery && deviceInfoModel.roundBattery)) {
            aromaLayout.setVisibility(View.GONE);
            oilAmountLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (deviceInfoModel.battery && deviceInfoModel.roundBattery) {
            batteryAmount = LayoutInflater.from(context).inflate(R.layout.view_battery_amount, oilAmountLayout).findViewById(R.id.battery_amount);
        } else if ("010".equals(deviceInfoModel.oilUI)) {  //有雾油量显示
            View fog = LayoutInflater.from(context).inflate(R.layout.view_fog_amount, oilAmountLayout);
            fogAmount = fog.findViewById(R.id.fog_amount);
            oilRemain = fog.findViewById(R.id.oil_remain_amount);
            dayAmount = fog.findViewById(R.id.remain_day);
            fogAmount.pointLimit();
            view.findViewById(R.id.button_calibrate).setOnClickListener(this);
        } else if ("100".equals(deviceInfoModel.oilUI)) {
            aromaLayout.setVisibility(View.GONE);
            oilAmountLayout.setGravity(Gravity.CENTER_VERTICAL);
            View oil = LayoutInflater.from(context).inflate(R.layout.view_edit_aroma, oilAmountLayout);
            initAromaNameLayout(oil);
        } else {
            View oil = LayoutInflater.from(context).inflate(R.layout.view_oil_amount, oilAmountLayout);
            oilTotal = oil.findViewById(R.id.oil_total_amount);
            oilRemain = oil.findViewById(R.id.oil_remain_amount);
            // The remainder is editable only for 011, which matches the 011 branch in saveOilData.
            oilRemain.setEditState("011".equals(deviceInfoModel.oilUI));
        }
    }

    /**
     * Both callbacks ignore their payload and only redraw from aromaModel.
     */
    private void initializeDataSource() {
        BluetoothManager.getInstance().setEssentialOilInfo(new BluetoothInterface.EssentialOilInfo() {
            @Override
            public void essentialOilInfo() {
                updateOilAmount();
            }
        });
        BluetoothManager.getInstance().setOilCalculate(new BluetoothInterface.OilCalculate() {
            @Override
            public void oilCalculate(byte[] data) {
                updateOilAmount();
            }
        });
    }

    private void initAromaNameLayout(View aromaNameLayout) {
        fogSwitch = aromaNameLayout.findViewById(R.id.fog_on_off);
        aromaName = aromaNameLayout.findViewById(R.id.edit_aroma);
        aromaNameLayout.findViewById(R.id.button_edit).setOnClickListener(this);
        // The fog on/off switch is shown and wired only for multi-aroma devices.
        if (deviceInfoModel.manyAroma) {
            fogSwitch.setOnClickListener(this);
        } else {
            fogSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the model into the fields initializeAppearance created. The branch conditions mirror
     * its choices, so oilTotal is written only when oilUI is neither 010 nor 100. The remainder
     * input is capped at the model's total.
     */
    private void updateOilAmount() {
        if (aromaModel != null) {
            aromaName.setText(aromaModel.name);
            oilRoundView.setOilAmount(aromaModel);
            if (oilRemain != null) oilRemain.maxValueLimit(aromaModel.total);
            if (deviceInfoModel.battery && deviceInfoModel.roundBattery)
                batteryAmount.setAmount(String.valueOf(deviceInfoModel.batteryAmount));
            else if (deviceInfoModel.oil) {
                if ("010".equals(deviceInfoModel.oilUI)) {
                    try {
                        fogAmount.setAmount(String.valueOf(aromaModel.fogAmount));
                        oilRemain.setAmount(String.valueOf(aromaModel.remainder));
                        dayAmount.setAmount(String.valueOf(aromaModel.day));
                    } catch (Exception e) {
                    }
                } else if (!"100".equals(deviceInfoModel.oilUI)) {
                    oilTotal.setAmount(String.valueOf(aromaModel.total));
                    oilRemain.setAmount(String.valueOf(aromaModel.remainder));
                }
            }
        }
    }

    /**
     * Binds the aroma that saveOilData and onClick work on, redraws the panel and sets the fog
     * switch from the model.
     */
    public void setAromaModel(AromaModel aromaModel) {
        this.aromaModel = aromaModel;
        updateOilAmount();
        fogSwitch.setChecked(aromaModel.totalFog);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fog_on_off) {
            // Reads the checkbox after the click has toggled it, so the model gets the new state.
            aromaModel.totalFog = fogSwitch.isChecked();
            if (Global.getInstance().version == 1) aromaModel.writeTotalOnOff();
            else WifiDataModel.writeWifiData("L");
            // For the 010 layout the day figure is recalculated after the on/off change.
            if ("010".equals(deviceInfoModel.oilUI)) CalculateModel.dayCalculate(aromaModel.index - 1);
        } else if (v.getId() == R.id.button_edit) {
            // Makes the name field editable only on demand. It then focuses the field, opens the
            // keyboard and puts the cursor at the end.
            aromaName.setFocusableInTouchMode(true);
            aromaName.requestFocus();
            InputMethodManager manager = (InputMethodManager) aromaName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(aromaName, 0);
            aromaName.setSelection(aromaName.getText().length());
        } else if (v.getId() == R.id.button_calibrate) {
            CalibrateDialog dialog = new CalibrateDialog(context, aromaModel);
            dialog.show();
            // Set after show; when the dialog reports its click, the panel redraws from the model
            // the dialog was given.
            dialog.listener = new CalibrateDialog.OnClickListener() {
                @Override
                public void clickListener() {
                    updateOilAmount();
                }
            };
        }
    }
}
