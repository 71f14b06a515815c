/*
 * Checks that each of the start page's three mode buttons opens the expected first page. The
 * Bluetooth tap is followed through to the device list, so that case also checks that scanning
 * finishes with the one diffuser in range. The Wi-Fi and SIM taps are checked only by the class
 * named in the intent they record. The singletons are reset before each tap, so no tap sees the
 * state an earlier page left.
 */
package com.VALREVIO.ChengHao;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;

import diffuser.Diffuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Before
    public void setUp() {
        AppReset.singletons();
    }

    /**
     * Builds a new StartActivity through setup, clicks the button and returns the intent the
     * activity's shadow recorded; the caller reads its component, so a click that starts nothing
     * fails there.
     */
    private Intent tap(int buttonId) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachModeButtonOpensItsFirstPage() {
        AppReset.service();
        Diffuser.gw("GW_Aroma", "AA:BB:CC:DD:EE:02", "5678", true).install();   // an encrypted gw, alone in range
        Intent bluetooth = tap(R.id.bluetooth_button);
        assertEquals(MainActivity.class.getName(), bluetooth.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, bluetooth).setup().get();
        ListView list = main.findViewById(R.id.list_device);
        // Passes only if await reports that the list came to hold exactly one entry, the single gw
        // installed above, within 3000 ms.
        assertTrue(Diffuser.await(() -> list.getAdapter().getCount() == 1, 3000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the "Searching for devices" loading
        assertEquals(View.GONE, main.findViewById(R.id.device_empty_text).getVisibility());
        AppReset.singletons();
        assertEquals(CountryActivity.class.getName(), tap(R.id.wifi_button).getComponent().getClassName());
        AppReset.singletons();
        // commit writes synchronously, so the saved area code is in place before the SIM button is
        // tapped.
        RuntimeEnvironment.getApplication().getSharedPreferences("appData", Context.MODE_PRIVATE)
                .edit().putString("AreaCode", "+1").commit();
        System.setProperty("cloud.host", "http://localhost");
        assertEquals(LoginActivity.class.getName(), tap(R.id.sim_button).getComponent().getClassName());
    }
}
