package com.VALREVIO.ChengHao;

import android.content.Context;
import android.content.Intent;


import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.CountryActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Before
    public void setUp() {
        AppReset.singletons();
    }

    private Intent tap(int buttonId) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachModeButtonOpensItsFirstPage() {
        assertEquals(MainActivity.class.getName(), tap(R.id.bluetooth_button).getComponent().getClassName());
        AppReset.singletons();
        assertEquals(CountryActivity.class.getName(), tap(R.id.wifi_button).getComponent().getClassName());
        AppReset.singletons();
        RuntimeEnvironment.getApplication().getSharedPreferences("appData", Context.MODE_PRIVATE)
                .edit().putString("AreaCode", "+1").commit();
        System.setProperty("cloud.host", "http://localhost");
        assertEquals(LoginActivity.class.getName(), tap(R.id.sim_button).getComponent().getClassName());
    }
}
