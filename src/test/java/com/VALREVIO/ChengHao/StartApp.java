/*
 * Collects every line of output in one StringBuilder and prints it only after the device list has
 * been read, so the start page and the Bluetooth page come out as one block. The print helper
 * walks each view tree depth-first and writes one tagged line per visible TextView that has text.
 * The Bluetooth page is built from the intent the app itself recorded when its button was clicked,
 * as a device would start it.
 */
package com.VALREVIO.ChengHao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudServer;
import diffuser.Diffuser;

/**
 * The README's start command: starts the cloud stand-in and puts two diffuser stand-ins (one "ak", one "gw") in range,
 * launches the app's start page under Robolectric and prints what it shows, then the Bluetooth page's device list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppReset.singletons();
        CloudServer cloud = AppReset.cloud();
        Application app = RuntimeEnvironment.getApplication();
        AppReset.service();
        Diffuser.ak("SA_Lamp", "AA:BB:CC:DD:EE:01", "1234").install();
        Diffuser.gw("GW_Aroma", "AA:BB:CC:DD:EE:02", "5678", true).install();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        StringBuilder out = new StringBuilder("\n=== StartActivity (cloud stand-in at " + cloud.url() + ") ===\n");
        // titleView is read straight from the activity's field rather than looked up by id.
        print(start.titleView, "title", out);
        for (int id : new int[]{R.id.bluetooth_button, R.id.wifi_button, R.id.sim_button}) print(start.findViewById(id), "button", out);

        start.findViewById(R.id.bluetooth_button).performClick();
        // The intent is taken from the application's shadow, so this finds whatever activity the
        // click started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = main.findViewById(R.id.list_device);
        // The result of await is not checked, so if fewer than two devices arrive in time the list
        // is printed with what it has.
        Diffuser.await(() -> list.getAdapter().getCount() == 2, 3000);
        out.append("=== MainActivity: diffusers in range ===\n");
        // getView is given no view to reuse, so each row is inflated fresh and printed on its own,
        // apart from the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) print(list.getAdapter().getView(i, null, list), "device", out);
        System.out.println(out);
        cloud.stop();
    }

    /**
     * A hidden view is skipped with all its children. A TextView with text gives one line and is
     * not descended into, so a button whose text is X prints "button: X". A TextView with empty
     * text prints nothing, since it is not a ViewGroup.
     */
    private static void print(View view, String kind, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(kind).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), kind, out);
        }
    }
}
