/*
 * Process-wide singleton that tracks the app's open activities as a stack and keeps a last-known
 * location. addActivities must run before any location call, because it captures the
 * LocationManager from the first registered activity. requestLocationUpdates then fills the
 * location, getLocation reports it as JSON, and isGPS uses the top activity to prompt the user to
 * enable GPS. Static helpers read the app's version name and prefix numeric accounts with the
 * stored area code.
 */
package com.VALREVIO.ChengHao.Other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Global {

    private static Global instance;
    public List<AppCompatActivity> activities = new ArrayList<>();
    public String country = "";
    public String areaCode = "";
    public int version;
    public LanguageModel languageModel;
    private LocationManager locationManager;
    /**
     * Last fix seen, updated by the listener in requestLocationUpdates; null until a fix arrives.
     */
    private Location location;
    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static Global getInstance() {
        if (instance == null) {
            synchronized (Global.class) {
                instance = new Global();
            }
        }
        return instance;
    }

    /**
     * Pops from the top of the stack, finishing each activity, until keepCount remain. For
     * example, with five activities and keepCount 2, the three newest are finished, newest first.
     * A keepCount at or above the current size does nothing.
     */
    public void removeForActivity(int keepCount) {
        if (keepCount < activities.size()) {
            int removeCount = activities.size() - keepCount;
            for (int i = 0; i < removeCount; i++) {
                AppCompatActivity activity = activities.get(activities.size() - 1);
                activity.finish();
                activities.remove(activities.size() - 1);
            }
        }
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo != null ? packInfo.versionName : "";
    }

    public static String getAccountType(String account) {
        // The pattern accepts an optional sign followed by digits only, so "12345" becomes
        // areaCode + "12345". "+4412" is excluded by the startsWith check, and any account
        // containing letters or '@' passes through unchanged.
        if (Pattern.compile("^[-\\+]?[\\d]*$").matcher(account).matches() && !account.startsWith("+")) {
            return getInstance().areaCode + account;
        } else {
            return account;
        }
    }

    /**
     * Only acts when Permissions.locationPermissions(200) returns true. Seeds the location with
     * the last known GPS fix, which may be null, then listens on the first enabled provider with a
     * 200 ms minimum interval and a 10 m minimum distance. Each call registers a new listener.
     */
    public void requestLocationUpdates() {
        if (Permissions.locationPermissions(200)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            List<String> providers = locationManager.getProviders(true);
            if (providers.size() > 0) {
                String provider = providers.get(0);
                locationManager.requestLocationUpdates(provider, 200,
                        10, new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                // Writes to the singleton's field rather than the listener's
                                // parameter, so getLocation sees the newest fix.
                                instance.location = location;
                            }
                        });
            }
        }
    }

    /**
     * Only the first activity added supplies the LocationManager used by every later location
     * call.
     */
    public void addActivities(AppCompatActivity activity) {
        this.activities.add(activity);
        if (locationManager == null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Both coordinates fall back to 0 when no fix has been recorded.
     */
    public JSONObject getLocation() {
        JSONObject location = new JSONObject();
        location.put("longitude", this.location == null ? 0 : this.location.getLongitude());
        location.put("latitude", this.location == null ? 0 : this.location.getLatitude());
        return location;
    }

    /**
     * When the GPS provider is off, shows a dialog on the top activity and returns false at once,
     * without waiting for the user; the dialog's button opens the system location settings. Needs
     * at least one registered activity and a captured LocationManager.
     */
    public boolean isGPS() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AppCompatActivity activity = activities.get(activities.size() - 1);
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.show();
            messageDialog.imageView.setImageResource(R.drawable.reminder);
            messageDialog.textView.setText(R.string.open_gps);
            messageDialog.listener = new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            };

            return false;
        }

        return true;
    }
}
