/*
 * Tests the Bluetooth mode from the start page: the scan list on MainActivity, password login,
 * password change, the about dialog, disconnects and service edge cases, against one ak and one
 * encrypted gw Diffuser. Pages opens and follows each page the app starts, and the helpers chain
 * on it: pick() taps a device row and returns the login page, and login() goes on to
 * DeviceControlActivity. back() and assertFirstPage() return to the scan list so one test can
 * handle both devices in turn. No cloud is started here.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.ChangePasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Service.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import diffuser.Diffuser;

/** Bluetooth-mode jobs from the start page, on the diffuser stand-in with one ak and one encrypted gw diffuser in range. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Pages pages = new Pages();
    private Diffuser ak, gw;

    @Before
    public void setUp() {
        AppReset.singletons();
        AppReset.service();
        // Both devices are installed before StartActivity opens, so the first scan can find them.
        ak = Diffuser.ak("SA_Lamp", "AA:BB:CC:DD:EE:01", "1234").install();
        gw = Diffuser.gw("GW_Aroma", "AA:BB:CC:DD:EE:02", "5678", true).install();
        Activity start = pages.open(StartActivity.class, null);
        start.findViewById(R.id.bluetooth_button).performClick();
        pages.follow(MainActivity.class);
    }

    @Test
    public void scan() {
        List<String> both = Arrays.asList("SA_Lamp", "GW_Aroma_AABBCCD");   // a gw name gets "_" and MAC digits up to 16 chars
        // Both names must appear and the list must hold exactly two rows.
        assertTrue(Diffuser.await(() -> listed().size() == 2 && listed().containsAll(both), 3000));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ak.address)).setName("SA_Lamp2");   // only a fresh list shows it
        ((MainActivity) pages.top()).titleView.findViewById(R.id.title_right_image).performClick();
        // After the title's refresh button, the renamed device shows under its new name while the
        // gw keeps its own.
        assertTrue(Diffuser.await(() -> listed().size() == 2 && listed().containsAll(Arrays.asList("SA_Lamp2", both.get(1))), 3000));
    }

    @Test
    public void passwordLogin() {
        CheckPasswordActivity page = pick(ak);
        // A wrong password gives the password_error toast and leaves the login page in place.
        refused(page, "9999");
        ak.needsPairCode = true;                         // the first reply asks for the pair code, the app logs in again with it
        // Ticks "remember", so the password used next is stored and the login page comes back
        // filled with "1234", as checked further down.
        page.findViewById(R.id.remember_button).performClick();
        enter(page, "1234");
        pages.follow(DeviceControlActivity.class);
        assertTrue(ak.loggedIn);
        back();
        enter(page, "1234");                             // again from the login page that came back, on the same link
        pages.follow(DeviceControlActivity.class);
        // Two backs leave the control page and then the login page, returning to the scan list.
        back();
        back();
        assertEquals("1234", ((TextView) pick(ak).findViewById(R.id.password_text)).getText().toString());
        back();
        page = pick(gw);
        // The encrypted gw also refuses a wrong password before accepting its own.
        refused(page, "0000");
        enter(page, "5678");
        pages.follow(DeviceControlActivity.class);
        assertTrue(gw.loggedIn);
    }

    @Test
    public void changePasswordThenLogIn() {
        for (Diffuser d : new Diffuser[]{ak, gw}) {
            newPassword(d, "4321", "4321");
            assertTrue(Diffuser.await(() -> !d.connected, 5000));   // the app drops the link once the device confirms
            // The device itself now holds the new password.
            assertEquals("4321", d.password);
            assertFirstPage();
            // Logging in with the new password proves the change took effect on the device.
            login(d, "4321");
            assertTrue(d.loggedIn);
            // Two backs return to the scan list so the next device can be picked.
            back();
            back();
        }
    }

    @Test
    public void about() {
        for (Diffuser d : new Diffuser[]{ak, gw}) {
            login(d, d.password).findViewById(R.id.button_about).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // Each row reads as the item title, a space, then its trimmed text, as rows() builds
            // it.
            List<String> expected = Arrays.asList("Hardware version PCB_V1.0", "Firmware version MCU_V2.0", "App version 3.0.4");
            assertTrue(d.mf, Diffuser.await(() -> rows(dialog.getListView()).equals(expected), 3000));
            // The dialog is dismissed and two backs return to the scan list for the next device.
            dialog.dismiss();
            back();
            back();
        }
    }

    @Test
    public void disconnectReturnsToFirstPage() {
        login(ak, "1234");
        // The drop starts on the device side; the app must then clear back to the scan list.
        ak.disconnect();
        assertFirstPage();
    }

    @Test
    public void connectingBeforeTheServiceIsBoundIsIgnored() {
        // Singletons are cleared again after setUp bound the service, so the fresh
        // BluetoothManager below works with no bound service.
        AppReset.singletons();
        DeviceInfoModel.getInstance();
        BluetoothManager.getInstance().connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ak.address), "ak", ak.name, false, ak.address);
        // No link is made to the device.
        assertFalse(ak.connected);
    }

    @Test
    public void aDestroyedServiceStopsItsHeartbeat() {
        // Threads alive before the service exists are remembered, so only ones it started are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(MyService.class).create().destroy();
        // "Timer-" is the default name of java.util.Timer threads. None that the service started
        // may survive its destroy() for longer than 2 s.
        assertTrue(Diffuser.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")), 2000));
    }

    @Test
    public void shortPasswordIsRefusedWithoutConnecting() {
        // A two-digit password draws the same refusal toast without the app ever connecting.
        refused(pick(ak), "12");
        assertFalse(ak.connected);
    }

    @Test
    public void untickedRememberForgetsTheStoredPassword() {
        // A stored password makes the login page open filled, with "remember" ticked.
        app.getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putString("password", "1234").commit();
        CheckPasswordActivity page = pick(ak);           // filled, remember ticked
        page.findViewById(R.id.remember_button).performClick();
        page.findViewById(R.id.confirm_button).performClick();
        pages.follow(DeviceControlActivity.class);
        back();
        back();
        // Logging in with "remember" unticked clears the stored password, so the next login page
        // is empty.
        assertEquals("", ((TextView) pick(ak).findViewById(R.id.password_text)).getText().toString());
    }

    @Test
    public void mismatchedNewPasswordIsRefused() {
        newPassword(ak, "4321", "4322");
        // Differing entries give the notSame toast.
        assertEquals(app.getString(R.string.notSame), ShadowToast.getTextOfLatestToast());
        // The wait always runs its full 300 ms, giving any stray message time to reach the device
        // before it is checked.
        Diffuser.await(() -> false, 300);
        assertEquals("1234", ak.password);
        // The login link stays up, since no change was sent to the device.
        assertTrue(ak.connected);
    }

    // ------------------- helpers -------------------

    // The title bar's back button, then the pages the app finished close and the one below comes back.
    private void back() {
        ((BaseActivity) pages.top()).leftButtonClick();
        pages.settle();
    }

    private void assertFirstPage() {
        // The app's own page list must shrink to MainActivity alone before Pages is told to
        // settle.
        assertTrue(Diffuser.await(() -> Global.getInstance().activities.size() == 1, 5000));
        assertTrue(Global.getInstance().activities.get(0) instanceof MainActivity);
        pages.settle();
        assertTrue(pages.top() instanceof MainActivity);
    }

    private List<String> listed() {
        // Reads the list of whatever page is on top, so callers must be on MainActivity.
        ListView list = pages.top().findViewById(R.id.list_device);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_device_name)).getText().toString());
        }
        return names;
    }

    private List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.about_item_title)).getText() + " "
                    + String.valueOf(((TextView) row.findViewById(R.id.about_item_text)).getText()).trim());
        }
        return rows;
    }

    private CheckPasswordActivity pick(Diffuser d) {
        // Exactly two rows must be listed, since the index below picks 0 or 1 by the first row's
        // name.
        assertTrue(Diffuser.await(() -> listed().size() == 2, 3000));
        ListView list = pages.top().findViewById(R.id.list_device);
        int i = listed().get(0).startsWith(d.name) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return pages.follow(CheckPasswordActivity.class);
    }

    private void enter(Activity page, String password) {
        ((TextView) page.findViewById(R.id.password_text)).setText(password);
        page.findViewById(R.id.confirm_button).performClick();
    }

    private DeviceControlActivity login(Diffuser d, String password) {
        enter(pick(d), password);
        return pages.follow(DeviceControlActivity.class);
    }

    private void newPassword(Diffuser d, String password, String confirm) {
        login(d, d.password).findViewById(R.id.button_change_password).performClick();
        Activity change = pages.follow(ChangePasswordActivity.class);
        ((TextView) change.findViewById(R.id.confirm_password)).setText(confirm);
        enter(change, password);
    }

    private void refused(Activity page, String password) {
        // Toasts are counted before entering, so a toast from an earlier step cannot satisfy the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        enter(page, password);
        assertTrue(Diffuser.await(() -> ShadowToast.shownToastCount() > toasts, 5000));
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        // The wait always runs its full 300 ms, giving a late page start time to show up before
        // the checks that nothing opened.
        Diffuser.await(() -> false, 300);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(page.isFinishing());
    }
}
