package com.VALREVIO.ChengHao.WifiVersion.Fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.R;

/** Wi-Fi form of the add-device flow, pre-filled with the current network and its saved password. */
public class Next2Fragment extends BaseFragment {
    private EditText nameEdit, passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device2, container, false);
        nameEdit = view.findViewById(R.id.edit_wifi_name);
        passwordEdit = view.findViewById(R.id.edit_wifi_password);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // A readable SSID comes in quotes; "<unknown ssid>" means none is connected or it is hidden.
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
            nameEdit.setText(ssid);
            passwordEdit.setText(context.getSharedPreferences("appData", Context.MODE_PRIVATE).getString(ssid, ""));
        }
        return view;
    }

    public String getWifiName() {
        return nameEdit.getText().toString();
    }

    public String getWifiPassword() {
        return passwordEdit.getText().toString();
    }
}
