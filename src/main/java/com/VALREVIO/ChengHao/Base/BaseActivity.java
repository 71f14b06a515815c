/*
 * Serves as the base of every page. It makes the window draw under a transparent status bar, loads
 * the area code, country and language from preferences into the Global singleton, and records the
 * page in Global's activity list. It wraps each layout in a vertical container below a
 * TitleBarView whose buttons, like the back key, call the overridable leftButtonClick and
 * rightButtonClick. It shares the BluetoothManager and DeviceInfoModel singletons among pages and
 * re-registers its connection listener in onResume, so the page in front receives connection
 * changes. It also offers a loading dialog that is created on first use.
 */
package com.VALREVIO.ChengHao.Base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.TitleBarView;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.LanguageActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;

import java.util.Locale;

/**
 * 所有页面的父类
 *
 */
public class BaseActivity extends AppCompatActivity {

    // 蓝牙管理器
    protected BluetoothManager bluetoothManager;
    // 设备信息
    protected DeviceInfoModel deviceInfo;
    // 加载对话框
    protected AlertDialog loadingDialog;
    // 标题栏

    public TitleBarView titleView;
    // 连接状态监听
    private BluetoothInterface.BluetoothConnect bluetoothConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate so the content extends under the status bar.
        // setContentView then adds a top margin to the title bar to make room for it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        // This must run before any content is set. Subclasses call super.onCreate before their own
        // setContentView, which keeps that order.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        // 初始化设置语言
        initLanguage();
        // 记录页面
        Global.getInstance().addActivities(this);
        // Both are app-wide instances, so every page reads and writes the same connection and
        // device state.
        bluetoothManager = BluetoothManager.getInstance();
        deviceInfo = DeviceInfoModel.getInstance();
        // Each page sets its listener on the shared manager when created and again in onResume,
        // sending state changes to its own overridable bluetoothConnectSuccess and bluetoothDisconnect.
        bluetoothConnect = new BluetoothInterface.BluetoothConnect() {
            @Override
            public void connectionState(boolean state) {
                if (state) {
                    bluetoothConnectSuccess();
                }
                else {
                    bluetoothDisconnect();
                }
            }
        };
        bluetoothManager.setBluetoothConnect(bluetoothConnect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page in front takes the connection events back from a page that has closed.
        bluetoothManager.setBluetoothConnect(bluetoothConnect);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout set here is replaced at the end by the container. That last call uses the
        // setContentView(View) overload, which is not overridden, so it does not recurse.
        super.setContentView(layoutResID);
        LinearLayout linearLayout = new LinearLayout(BaseActivity.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getColor(R.color.black));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // titleView only exists after this method runs. Subclasses must call setContentView before
        // touching titleView, as every onCreate here does.
        titleView = new TitleBarView(BaseActivity.this);
        titleView.setClickListener(new TitleBarView.TitleBarButtonClickListener() {
            @Override
            public void leftButtonClick() {
                BaseActivity.this.leftButtonClick();
            }

            @Override
            public void rightButtonClick() {
                BaseActivity.this.rightButtonClick();
            }
        });
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取状态栏高度
        int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The top margin equals the system status bar height, so the title bar sits just below the
        // status bar that the fullscreen flags let the content draw under.
        viewParams.setMargins(0, getResources().getDimensionPixelSize(resourceId), 0, 0);

        linearLayout.addView(titleView, viewParams);

        // The layout is inflated without a parent, so its root layout params are dropped.
        // contentParams make it fill the space below the title bar.
        View view = inflater.inflate(layoutResID, null);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(view, contentParams);
        setContentView(linearLayout);
    }

    @Override
    public void onBackPressed() {
        // The back key and the title's left button share one path, so overriding leftButtonClick
        // changes both.
        leftButtonClick();
    }

    /**
     * 显示加载对话框
     */
    public void showLoading() {
        if (loadingDialog == null) {
            // The dialog is built once and reused on later calls. Because it cannot be cancelled,
            // the back key cannot close it and only dismissLoading does.
            loadingDialog = new AlertDialog.Builder(BaseActivity.this, R.style.TransparentBackgroundDialogStyle).setCancelable(false).create();
        }
        loadingDialog.show();
        // The window content is swapped for the loading layout after show(), so it replaces
        // whatever the dialog installed when it was shown.
        loadingDialog.getWindow().setContentView(R.layout.dialog_loading);
    }

    /**
     * 关闭加载对话框
     */
    public void dismissLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 蓝牙断开连接
     */
    public void bluetoothDisconnect() {
        // A disconnect unwinds pages only in Bluetooth mode (version 1). In wifi and sim modes it
        // is ignored unless a subclass overrides this method.
        if (Global.getInstance().version == 1) {
            // 回退到第一页面
            Global.getInstance().removeForActivity(1);
        }
    }

    /**
     * 蓝牙连接成功
     */
    public void bluetoothConnectSuccess() {
    }

    /**
     * 左边按钮返回
     */
    public void leftButtonClick() {
        // Example: with 3 recorded pages, index 2 (the last page) is removed. With only 1 page,
        // StartActivity is opened instead so the user is never left without a page.
        if (Global.getInstance().activities.size() > 1) {
            Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
        }
        else {
            // 回到启动页面
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 右边按钮点击
     */
    public void rightButtonClick() {
    }

    /**
     * 初始化语言
     */
    private void initLanguage() {
        // This runs on every page creation, so changes to the saved preferences take effect the
        // next time any page opens.
        Global global = Global.getInstance();
        SharedPreferences preferences = getSharedPreferences("appData", Context.MODE_PRIVATE);
        Locale locale = getResources().getConfiguration().locale;
        // The area code and the saved language are reloaded on every page creation. Country is only
        // filled while still unset and falls back to the device locale's country; language to English.
        global.areaCode = preferences.getString("AreaCode", "");
        if (global.country.isEmpty()) {
            global.country = preferences.getString("isoCode", locale.getCountry());
        }
        // If this leaves languageModel unset, the English defaults below are stored in its place.
        LanguageActivity.loadLanguage(this);
        if (global.languageModel == null) {
            LanguageModel languageModel = new LanguageModel();
            languageModel.name = "English";
            languageModel.fileName = "en";
            languageModel.iotName = "en-US";
            global.languageModel = languageModel;
        }
    }
}
