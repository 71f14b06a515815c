/*
 * Shows the result of adding a device: a non-null "sno" extra means success, and a missing one
 * means failure. On failure it shows the intent's "message", hides the name field and turns the
 * button into retry, which goes back through leftButtonClick. On success it fetches the device
 * data, with queryProperty when DeviceInfoModel.instance.mf is "gw" and deviceDetail otherwise,
 * and fills in the name. The confirm button then writes a changed name to the device and leaves
 * the screen.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Device.Data.AliDeviceDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSuccessActivity extends BaseActivity {
    private EditText deviceNameEdit;
    private AliDeviceDataModel dataModel;
    private String sno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_success);

        // Must be read before initializeAppearance, which chooses its layout by whether sno is
        // null.
        sno = getIntent().getStringExtra("sno");

        initializeAppearance();
        // On the failure path no request is made at all.
        if (sno != null)
            initializeDataSource();

    }

    private void initializeAppearance() {
        Button button = findViewById(R.id.button_confirm);
        EditViewLayout nameView = findViewById(R.id.device_name);

        if (sno == null) {
            titleView.setTitleText(R.string.add_failed);

            ImageView imageView = findViewById(R.id.image_state);
            TextView textView = findViewById(R.id.state_text);

            button.setText(R.string.retry);
            nameView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.add_failure);
            textView.setText(getIntent().getStringExtra("message"));
        } else {
            titleView.setTitleText(R.string.add_done);
        }

        // Assigned on both paths, even when the field is hidden, so that the click handler and the
        // callback can use it.
        deviceNameEdit = nameView.editText;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sno == null)
                    leftButtonClick();
                else {
                    // Length is counted in UTF-8 bytes, not characters, and must be 1 to 15:
                    // "Kitchen" is 7 bytes and passes, five CJK characters take 15 bytes and pass,
                    // six take 18 and fail. A name out of range is neither stored nor written, yet
                    // the screen still closes below.
                    byte[] nameData = deviceNameEdit.getText().toString().getBytes(StandardCharsets.UTF_8);
                    if (nameData.length > 0 && nameData.length < 16) {
                        DeviceInfoModel.instance.deviceName = deviceNameEdit.getText().toString();
                        // On "gw" the property write happens only while
                        // DeviceInfoModel.instance.state is true; otherwise
                        // WifiDataModel.writeWifiData is called.
                        if ("gw".equals(DeviceInfoModel.instance.mf)) {
                            if (DeviceInfoModel.instance.state) {
                                IOTDataParse.writeDeviceProperty(Collections.singletonList("6"));
                            }
                        } else {
                            WifiDataModel.writeWifiData("B");
                        }
                    }

                    Global.getInstance().removeForActivity(1);
                }
            }
        });
    }

    private void initializeDataSource() {
        Callback<BackDataModel> callback = new Callback<BackDataModel>() {
            @Override
            public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                if (response.body() != null && response.body().code == 200) {
                    // Both requests share this callback. A reply whose URL ends in "appYDetail" is
                    // parsed into an AliDeviceDataModel, and any other 200 reply goes to
                    // IOTDataParse.readDeviceProperty.
                    if (call.request().url().toString().endsWith("appYDetail")) {
                        dataModel = AliDeviceDataModel.aliDeviceData(response.body().getJSONData());

                        if (dataModel != null) {
                            // State is set, SIM data initialised and the name filled only when
                            // parsing returned a model; a null model leaves the field empty.
                            deviceInfo.state = true;
                            SIMDataModel.initSIMData(dataModel);
                            deviceNameEdit.setText(dataModel.deviceName);
                        }
                    } else {
                        IOTDataParse.readDeviceProperty(response.body().getJSONData());
                        deviceNameEdit.setText(deviceInfo.deviceName);
                    }
                }
            }

            @Override
            public void onFailure(Call<BackDataModel> call, Throwable t) {}
        };

        if ("gw".equals(DeviceInfoModel.instance.mf))
            NetworkManager.getInstance().requestApi.queryProperty(sno, Body.headerObject()).enqueue(callback);
        else {
            Body body = new Body();
            // For the non-"gw" path, sno is sent as the "data" entry of the body.
            body.put("data", sno);
            NetworkManager.getInstance().requestApi.deviceDetail(body, Body.headerObject()).enqueue(callback);
        }
    }

    @Override
    public void leftButtonClick() {
        // The default back action is used only on success with a version other than 2. Otherwise
        // the activity at index size-2 is removed; with 5 tracked activities, that is index 3.
        if (Global.getInstance().version != 2 && sno != null)
            super.leftButtonClick();
        else Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 2);
    }
}
