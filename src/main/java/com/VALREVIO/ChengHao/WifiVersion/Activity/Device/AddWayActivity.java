package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

/** Simple mode's way to add a device: through the SIM card, once GPS is on for the bind location. */
public class AddWayActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_way);

        titleView.setTitleText(R.string.add_device);
        findViewById(R.id.button_sim).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The bind request carries the location, so GPS must be on; isGPS asks the user otherwise.
        if (Global.getInstance().isGPS()) {
            startActivity(new Intent(this, SIMDeviceActivity.class));
        }
    }
}
