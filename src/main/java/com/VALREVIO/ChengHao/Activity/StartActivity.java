/*
 * Lets the user pick one of three modes, stored as Global version 1 (Bluetooth), 2 (wifi) or 3
 * (sim), and marks the button of the current mode as selected. Picking a different mode clears old
 * pages through Global. Bluetooth mode opens MainActivity. The other two modes load the saved
 * authorization and user id from the "UserData" preferences, then open CountryActivity,
 * LoginActivity or HomeActivity depending on area code and login state. Picking the mode already
 * selected only goes back, and the back key ends the process.
 */
package com.VALREVIO.ChengHao.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.CountryActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.LanguageActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

/**
 * 开始页面,选择以什么模式启动
 */
public class StartActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initializeAppearance();
    }

    private void initializeAppearance() {
        // The right image opens the language page through rightButtonClick. The left button is
        // hidden because this page is the root that leftButtonClick in BaseActivity falls back to.
        titleView.setRightImage(R.drawable.language);
        titleView.hidLeftButton();
        titleView.setTitleText(R.string.select_version);

        Button btnBluetoothVersion = findViewById(R.id.bluetooth_button);
        Button btnWifiVersion  = findViewById(R.id.wifi_button);
        Button btnSimpleVersion  = findViewById(R.id.sim_button);

        btnBluetoothVersion.setOnClickListener(this);
        btnWifiVersion.setOnClickListener(this);
        btnSimpleVersion.setOnClickListener(this);

        // The selected state set here is what onClick reads later to tell a mode switch apart from
        // a tap on the mode already running.
        btnBluetoothVersion.setSelected(Global.getInstance().version == 1);
        btnWifiVersion.setSelected(Global.getInstance().version == 2);
        btnSimpleVersion.setSelected(Global.getInstance().version == 3);
    }

    @Override
    public void rightButtonClick() {
        Intent intent = new Intent(this, LanguageActivity.class);
        intent.putExtra("start", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Global.getInstance().removeForActivity(0);
        // 完全退出app
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        // A selected button is the current mode, so tapping it returns to the previous page
        // instead of clearing the page stack and restarting that mode.
        if (!v.isSelected()) {
            // 清除旧数据
            Global.getInstance().removeForActivity(0);
            SharedPreferences preferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
            UserInfoModel user = UserInfoModel.getInstance();
            if (v.getId() == R.id.bluetooth_button) {
                Global.getInstance().version = 1;
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            else {
                // Every non-Bluetooth button lands here: the wifi button gives 2, and any other
                // button (the sim one) gives 3.
                Global.getInstance().version = v.getId() == R.id.wifi_button ? 2 : 3;
                // When nothing is saved these default to "" and 0, and the empty authorization
                // later sends the user to LoginActivity.
                user.authorization = preferences.getString("authorization", "");
                user.sysUserId = preferences.getInt("sysUserId", 0);
                // areaCode is reloaded from the "appData" preferences in BaseActivity.initLanguage
                // on every page creation. When it is empty, the country picker comes first and the
                // network setup is skipped.
                if (Global.getInstance().areaCode.isEmpty()) {
                    Intent intent = new Intent(this, CountryActivity.class);
                    startActivity(intent);
                }
                else {
                    // 初始化请求地址
                    NetworkManager.getInstance().initRequest();
                    // Example: a saved authorization of "" opens LoginActivity, and any non-empty
                    // token opens HomeActivity.
                    Intent intent = new Intent(this, user.authorization.isEmpty() ? LoginActivity.class : HomeActivity.class);
                    startActivity(intent);
                }
            }
        }
        else {
            leftButtonClick();
        }
    }
}
