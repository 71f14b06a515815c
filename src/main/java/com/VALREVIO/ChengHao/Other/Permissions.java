/*
 * Two entry points choose which permissions are needed and share one check routine. A false return
 * means a request dialog was started. The answer arrives later through the activity's
 * onRequestPermissionsResult with the same requestCode.
 */
package com.VALREVIO.ChengHao.Other;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

// Runtime permission checks: true when granted, otherwise asks for the missing ones with requestCode.
public class Permissions {

    public static boolean SearchDeviceRelatedPermissions(Activity activity, int requestCode) {
        // On Android 12 (API 31, S) and later, device search needs the Bluetooth scan and connect
        // permissions; earlier versions need fine location instead.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        return check(activity, permissions, requestCode);
    }

    // Asks on behalf of the activity in front (the last one registered in Global).
    public static boolean locationPermissions(int requestCode) {
        List<AppCompatActivity> activities = Global.getInstance().activities;
        // Global's activity list must not be empty here.
        return check(activities.get(activities.size() - 1), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    private static boolean check(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        // Returns true only when every listed permission is already granted. For example, with
        // scan granted and connect missing, only connect is requested.
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
