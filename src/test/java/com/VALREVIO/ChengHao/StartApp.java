package com.VALREVIO.ChengHao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches the app's start page under Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppReset.singletons();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getSimpleName() + " ===\n");
        print(activity.titleView, "title", out);
        print(activity.findViewById(R.id.bluetooth_button), "button", out);
        print(activity.findViewById(R.id.wifi_button), "button", out);
        print(activity.findViewById(R.id.sim_button), "button", out);
        System.out.println(out);
    }

    private static void print(View view, String kind, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(kind).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), kind, out);
        }
    }
}
