/*
 * Walks the app through Robolectric from the start page to adding diffusers, both by sending Wi-Fi
 * settings to a device in range and in simple (SIM) mode, checking what lands on the local
 * CloudServer and on the installed Diffuser objects. Each test starts with fresh singletons, a new
 * cloud with one registered user, a stored area code and a bound service. home() logs in and keeps
 * HomeActivity's controller. provision(), pick() and rename() then step through the scan list, the
 * Wi-Fi form and the success page. open() follows every page the app starts and builds its
 * controller, so `top` always holds the page in front.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.AddSuccessActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.AddWayActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.BTAddDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.GroupDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.SIMDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.WifiDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloud.CloudServer;
import diffuser.Diffuser;

/** Adding devices in Wi-Fi and simple mode from the start page, on the cloud and diffuser stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;
    /**
     * `top` is the controller of the page in front: open() replaces it and rename() sets it back
     * to `home`. `home` is HomeActivity's controller, set by home() once login has finished.
     */
    private ActivityController<? extends Activity> top, home;
    // Every page a test opened; their timers must not run on into the next test.
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared before anything else, so no state from the previous test leaks
        // into this one's pages.
        AppReset.singletons();
        cloud = AppReset.cloud();
        // With an area code already stored, the Wi-Fi and SIM buttons lead to the login page.
        // Without it, CloudAccountJobsTest.country meets the country page first, which home() does
        // not expect.
        app.getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putString("AreaCode", "+86").commit();
        cloud.addUser("alice@example.com", "secret1");
        AppReset.service();
    }

    @After
    public void tearDown() {
        // Every controller built is destroyed, finished ones included, before the cloud stops.
        for (ActivityController<? extends Activity> page : opened) page.destroy();
        cloud.stop();
    }

    @Test
    public void addOverWifi() {
        // The gw is listed as "GW_Aroma_AABBCCD": the name, "_", then MAC hex digits until 16
        // characters (8 + 1 + 7).
        Diffuser ak = wifiAk(), gw = Diffuser.gw("GW_Aroma", "AA:BB:CC:DD:EE:02", "5678", true).install();
        home(R.id.wifi_button);
        provision(ak);
        // The success page shows "Lamp" for the cloud's "SA_Lamp", so the rename starts from the
        // name without its prefix.
        rename("Lamp", "Desk");
        provision(gw);
        rename("GW_Aroma_AABBCCD", "Den");
        // Both devices received the SSID and password typed into the form.
        assertEquals(Arrays.asList("Home", "pw1", "Home", "pw1"), Arrays.asList(ak.ssid, ak.wifiPassword, gw.ssid, gw.wifiPassword));
        // The ak's name is read from property "B" under its address and carries the "SA_" prefix
        // again ("Desk" becomes "SA_Desk"). The gw's name is read from property "6" under its MAC,
        // with no prefix.
        assertTrue(Diffuser.await(() -> "SA_Desk".equals(cloud.properties(ak.address).getJSONObject("B").getString("name"))
                && "Den".equals(cloud.properties(gw.mac).getString("6")), 3000));
        assertListed("Desk", "Den");
    }

    @Test
    public void addInSimpleMode() {
        Diffuser sim = sim();
        pick(simList(), sim);
        rename("Sim", "Box");
        assertTrue(Diffuser.await(() -> "SA_Box".equals(cloud.properties(sim.imei).getJSONObject("B").getString("name")), 3000));
        // The bind made the logged-in user the device's owner on the cloud.
        assertEquals("alice@example.com", cloud.device(sim.imei).owner.email);
        assertListed("Box");
    }

    @Test
    public void refusedWifiBindOffersRetry() {
        Diffuser ak = wifiAk();
        cloud.addUser("bob@example.com", "secret2");
        // The device is bound to a second user before this user tries to add it.
        cloud.bind("bob@example.com", ak.address);
        home(R.id.wifi_button);
        provision(ak);
        // A refused bind still reaches AddSuccessActivity, which shows the refusal in its state
        // text.
        Activity failed = open(AddSuccessActivity.class);
        assertEquals("Device is bound to another account", ((TextView) failed.findViewById(R.id.state_text)).getText().toString());
        failed.findViewById(R.id.button_confirm).performClick();   // retry: back to the scan list
        List<AppCompatActivity> pages = Global.getInstance().activities;
        // After the retry, the app's page list holds two entries and the second is the scan list,
        // so the form and result pages are gone.
        assertEquals(2, pages.size());
        assertTrue(pages.get(1) instanceof WifiDeviceActivity);
    }

    @Test
    public void simpleModeNeedsGpsAndShowsRefusedBind() {
        Diffuser sim = sim();
        cloud.addUser("bob@example.com", "secret2");
        cloud.bind("bob@example.com", sim.imei);
        // With GPS off, choosing the SIM way must show the open_gps message and start no page.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home(R.id.sim_button).findViewById(R.id.button_add_device).performClick();
        Activity way = open(AddWayActivity.class);
        way.findViewById(R.id.button_sim).performClick();
        assertEquals(app.getString(R.string.open_gps), message());
        assertNull(shadowOf(app).peekNextStartedActivity());
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        way.findViewById(R.id.button_sim).performClick();
        pick(open(SIMDeviceActivity.class).findViewById(R.id.sim_device_list), sim);
        assertTrue(Diffuser.await(() -> message().equals("Device is bound to another account"), 5000));
        // In simple mode the refusal comes as a message dialog and no new page opens.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void cancelWhileConnectedDropsTheLink() {
        Diffuser ak = wifiAk();
        ak.network = 3;                                   // not on the network: the page waits
        home(R.id.wifi_button);
        provision(ak);
        // The SSID arriving on the device shows the form was sent; with the device off the
        // network, the page then keeps waiting.
        assertTrue(Diffuser.await(() -> "Home".equals(ak.ssid), 5000));
        top.get().findViewById(R.id.button_next).performClick();   // cancel
        // Cancelling must both finish the page and drop the Bluetooth link to the device.
        assertTrue(Diffuser.await(() -> top.get().isFinishing() && !ak.connected, 5000));
    }

    @Test
    public void lostWifiBindIsShown() {
        Diffuser ak = wifiAk();
        home(R.id.wifi_button);
        // Failing is set only after home() has logged in, so only the bind request is dropped
        // (-1). The success page still opens and must show some state text.
        cloud.failing = -1;
        provision(ak);
        assertTrue(((TextView) open(AddSuccessActivity.class).findViewById(R.id.state_text)).length() > 0);
    }

    @Test
    public void lostSimBindIsShown() {
        Diffuser sim = sim();
        ListView list = simList();
        // The cloud is made to fail only after simList() has logged in through it.
        cloud.failing = -1;
        pick(list, sim);
        assertTrue(Diffuser.await(() -> !message().isEmpty() && !sim.connected, 5000));
    }

    // The simple-mode scan list, reached from the home page's add button with GPS on.
    private ListView simList() {
        // GPS is switched on first, because AddWayActivity otherwise refuses the SIM way.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home(R.id.sim_button).findViewById(R.id.button_add_device).performClick();
        open(AddWayActivity.class).findViewById(R.id.button_sim).performClick();
        return open(SIMDeviceActivity.class).findViewById(R.id.sim_device_list);
    }

    // An ak diffuser in range that the cloud knows by its MAC.
    private Diffuser wifiAk() {
        // The device is installed and then registered on the cloud under its address with type
        // "WIFI".
        Diffuser ak = Diffuser.ak("SA_Lamp", "AA:BB:CC:DD:EE:01", "1234").install();
        cloud.addDevice(ak.address, 1, "WIFI", 1, "SA_Lamp");
        return ak;
    }

    // A SIM diffuser in range that the cloud knows by its IMEI.
    private Diffuser sim() {
        Diffuser sim = Diffuser.ak("SA_Sim", "AA:BB:CC:DD:EE:03", "1234");
        // The IMEI is set before install() so the installed device carries it. The cloud knows
        // this device only by that IMEI, with type "SIM".
        sim.imei = "861234567890123";
        cloud.addDevice(sim.imei, 1, "SIM", 1, "SA_Sim");
        return sim.install();
    }

    private ShadowLocationManager gps() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static String message() {
        // Returns "" when the latest dialog is not a MessageDialog, including when there is none,
        // so await predicates can compare without null checks.
        return ShadowDialog.getLatestDialog() instanceof MessageDialog ? ((MessageDialog) ShadowDialog.getLatestDialog()).textView.getText().toString() : "";
    }

    // Start page -> mode button -> login -> home.
    private Activity home(int button) {
        // Every call builds a new StartActivity, so each test's path begins from the first page.
        top = Robolectric.buildActivity(StartActivity.class).setup();
        opened.add(top);
        top.get().findViewById(button).performClick();
        Activity login = open(LoginActivity.class);
        ((EditViewLayout) login.findViewById(R.id.user_account)).editText.setText("alice@example.com");
        ((EditViewLayout) login.findViewById(R.id.user_password)).editText.setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        Activity page = open(HomeActivity.class);
        // open() has just made `top` HomeActivity's controller; it is kept as `home` for
        // provision(), rename() and assertListed().
        home = top;
        return page;
    }

    // Home's add -> the scan list -> the Wi-Fi form, sent to the device; the app then binds it.
    private void provision(Diffuser d) {
        // This needs home() to have run, since it taps the add button of the page kept in `home`.
        home.get().findViewById(R.id.button_add_device).performClick();
        pick(open(WifiDeviceActivity.class).findViewById(R.id.list_device), d);
        Activity form = open(BTAddDeviceActivity.class);
        ((TextView) form.findViewById(R.id.edit_wifi_name)).setText("Home");
        ((TextView) form.findViewById(R.id.edit_wifi_password)).setText("pw1");
        form.findViewById(R.id.button_next).performClick();
    }

    // Taps the add button of the device's row once the scan has listed it.
    private void pick(ListView list, Diffuser d) {
        // The scan fills the list asynchronously, so the row is polled for up to 3 s before it is
        // tapped.
        assertTrue(Diffuser.await(() -> row(list, d) != null, 3000));
        // row() inflates a new view each call, so the button clicked is on a view the adapter just
        // built, not on one laid out on screen.
        row(list, d).findViewById(R.id.button_add).performClick();
    }

    private static View row(ListView list, Diffuser d) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The match is by prefix, so the gw's row "GW_Aroma_AABBCCD" is found by the device
            // name "GW_Aroma". A list with no match returns null, which pick() waits out.
            if (((TextView) row.findViewById(R.id.text_device_name)).getText().toString().startsWith(d.name)) return row;
        }
        return null;
    }

    // The success page shows the cloud's name; a new one is confirmed and home comes back.
    private void rename(String shown, String name) {
        Activity done = open(AddSuccessActivity.class);
        TextView edit = ((EditViewLayout) done.findViewById(R.id.device_name)).editText;
        // The field fills only when the cloud's name arrives. The wait's result is ignored so that
        // the next assertEquals reports the text actually shown.
        Diffuser.await(() -> shown.equals(edit.getText().toString()), 5000);
        assertEquals(shown, edit.getText().toString());
        edit.setText(name);
        done.findViewById(R.id.button_confirm).performClick();
        assertTrue(done.isFinishing());
        // The finished success page leaves HomeActivity stopped, so it is restarted and resumed by
        // hand. It becomes `top` again so the next open() pauses it.
        home.restart().resume();
        top = home;
    }

    // Home's "all devices" group -> GroupDeviceActivity lists these names.
    private void assertListed(String... expected) {
        RecyclerView groups = home.get().findViewById(R.id.recyclerView_group);
        // A holder for position 0 exists only once the group list has been laid out, so both the
        // count and the holder are awaited.
        assertTrue(Diffuser.await(() -> groups.getAdapter().getItemCount() > 0 && groups.findViewHolderForAdapterPosition(0) != null, 3000));
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_group_name).performClick();
        RecyclerView list = open(GroupDeviceActivity.class).findViewById(R.id.device_list);
        // As in rename(), the wait only gives the list time, and the assertEquals below reports
        // the names actually shown.
        Diffuser.await(() -> names(list).equals(Arrays.asList(expected)), 5000);
        assertEquals(Arrays.asList(expected), names(list));
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(RecyclerView list) {
        // The raw adapter cast lets any holder type be created and bound by position.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each position is bound into a new holder rather than read from laid-out children, so
            // rows off screen are counted too.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            names.add(((TextView) h.itemView.findViewById(R.id.text_device_name)).getText().toString());
        }
        return names;
    }

    // Follows the page the app started, pausing and stopping the one below as Android does.
    private Activity open(Class<? extends Activity> c) {
        // Waits up to 8 s for the app to start a page; a timeout fails with the expected class's
        // simple name.
        assertTrue(c.getSimpleName(), Diffuser.await(() -> shadowOf(app).peekNextStartedActivity() != null, 8000));
        // Taking the intent off the queue means later peeks only see pages started after this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        // The lifecycle order follows Android: pause the old page, create and resume the new one,
        // then stop the old one.
        top.pause();
        ActivityController<? extends Activity> to = Robolectric.buildActivity(c, next).setup();
        top.stop();
        opened.add(to);
        top = to;
        return to.get();
    }
}
