/*
 * Drives the app under Robolectric from the start page into Wi-Fi mode. It logs in against the
 * CloudServer from AppReset.cloud() and checks group and device jobs by comparing what the lists
 * show with the server's user and device records. Each test first puts groups and bound devices on
 * the server, then navigates with home() and group(), which block until the lists match that data.
 * row() and shown() scroll the RecyclerViews so rows off screen get bound before they are read.
 * Replies arrive asynchronously, so checks poll through await. setUp resets singletons and
 * tearDown stops the server around every test.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Fragments.ControlFragment;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.GroupDeviceActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import diffuser.Diffuser;

/** Wi-Fi mode group and device jobs against the cloud stand-in, each reached from the start page. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceJobsTest {
    /**
     * Tests change its users and devices directly and read written properties back through
     * properties().
     */
    private CloudServer cloud;
    /**
     * The account home() logs in with; its groups list feeds the home page and is where group
     * edits are checked.
     */
    private CloudServer.User user;

    @Before
    public void setUp() throws Exception {
        // Runs before the cloud is fetched, so state left in singletons by an earlier test in the
        // same JVM does not reach this one.
        AppReset.singletons();
        cloud = AppReset.cloud();
        // commit() writes synchronously, unlike apply(), so the value is stored before the start
        // page is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putString("AreaCode", "+86").commit();
        user = cloud.addUser("alice@example.com", "secret1");
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the server is stopped after every test.
        cloud.stop();
    }

    private static boolean await(BooleanSupplier condition) {
        // Callers assert the boolean result, so a condition that never holds fails the test after
        // 5000 ms instead of hanging it.
        return Diffuser.await(condition, 5000);
    }

    // Closes the top page with its back button and brings the one below to the front again.
    private static void back(ActivityController<?> top, ActivityController<?> below) {
        ((com.VALREVIO.ChengHao.Base.BaseActivity) top.get()).leftButtonClick();
        assertTrue(top.get().isFinishing());
        // Pause the top page, restart and resume the one below, then stop and destroy the top: the
        // order Android uses when a finished activity uncovers another.
        top.pause();
        below.restart().resume();
        top.stop().destroy();
    }

    // Start page -> Wi-Fi -> login -> home, with the groups of the cloud listed.
    private ActivityController<HomeActivity> home() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        start.get().findViewById(R.id.wifi_button).performClick();
        // Pages.next takes the activity of the given class that the previous page started and
        // builds it.
        ActivityController<LoginActivity> login = Pages.next(start, LoginActivity.class);
        ((EditViewLayout) login.get().findViewById(R.id.user_account)).editText.setText("alice@example.com");
        ((EditViewLayout) login.get().findViewById(R.id.user_password)).editText.setText("secret1");
        login.get().findViewById(R.id.login_button).performClick();
        ActivityController<HomeActivity> home = Pages.next(login, HomeActivity.class);
        // The list has one row more than the cloud's groups, a leading all-devices row, so with
        // one cloud group this waits for 2 rows.
        assertTrue(await(() -> groupList(home).getAdapter().getItemCount() == 1 + user.groups.size()));
        return home;
    }

    private static RecyclerView groupList(ActivityController<HomeActivity> home) {
        return home.get().findViewById(R.id.recyclerView_group);
    }

    // Home -> tap group row i -> that group's device page, with every device's name filled in from the cloud.
    private ActivityController<GroupDeviceActivity> group(ActivityController<HomeActivity> home, int i, String... names) {
        // Group rows are swipe rows, so the tap goes to the inner content view; row 0 is the
        // all-devices entry, which lists devices whose groupId is empty.
        content(row(groupList(home), i)).performClick();
        ActivityController<GroupDeviceActivity> page = Pages.next(home, GroupDeviceActivity.class);
        // Waits for the full ordered list of names, since the rows fill in after the list itself
        // appears.
        assertTrue(await(() -> shown(deviceList(page), R.id.text_device_name).equals(Arrays.asList(names))));
        return page;
    }

    private static RecyclerView deviceList(ActivityController<GroupDeviceActivity> page) {
        return page.get().findViewById(R.id.device_list);
    }

    // Row i of a list, scrolled into view (null until laid out).
    private static View row(RecyclerView list, int i) {
        // Layout happens on the main looper after the scroll, so the holder is polled for rather
        // than read at once.
        list.scrollToPosition(i);
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(i) != null));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    // A swipe row's own view (the list wraps it in a SwipeMenuLayout).
    private static View content(View swipeRow) {
        // swipe_content's first child is the row's own view; its sibling swipe_right holds the
        // menu buttons that swipeMenu taps.
        return ((ViewGroup) swipeRow.findViewById(R.id.swipe_content)).getChildAt(0);
    }

    // The texts the list shows under id, row by row.
    private static List<String> shown(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and the looper idled so its holder is bound before reading.
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row that still has no holder adds null, so the list keeps the item count and any
            // comparison with expected names fails.
            texts.add(holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void nameDialog(String name) {
        // The dialog the last click opened; both the add and edit buttons open this same layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_group_name)).setText(name);
        dialog.findViewById(R.id.button_confirm).performClick();
    }

    private static void confirm() {
        // message_button confirms the prompt a delete opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_button).performClick();
    }

    /**
     * item indexes the swipe menu: 0 opens the edit dialog and 1 deletes, as groups() uses them.
     */
    private static void swipeMenu(RecyclerView list, int row, int item) {
        ((ViewGroup) row(list, row).findViewById(R.id.swipe_right)).getChildAt(item).performClick();
    }

    private List<String> cloudGroups() {
        List<String> names = new ArrayList<>();
        // Keeps the server's order, which the assertions compare against the on-screen order.
        for (JSONObject g : user.groups) names.add(g.getString("name"));
        return names;
    }

    private String addGroup(String name) {
        // The id is "g" plus the size after adding, so the first group is "g1" and the second
        // "g2".
        String roomId = "g" + (user.groups.size() + 1);
        user.groups.add(new JSONObject().fluentPut("roomId", roomId).fluentPut("name", name));
        return roomId;
    }

    // A device bound to the user: gw (source 2, read by MAC) or ak (source 1, read through its detail).
    private CloudServer.Device bound(String mac, int source, String name, String groupId) {
        // Source 1 gets the type "AK-WIFI" and any other source "WIFI".
        CloudServer.Device d = cloud.addDevice(mac, source, source == 1 ? "AK-WIFI" : "WIFI", 26, name);
        cloud.bind("alice@example.com", mac);
        // An empty groupId puts the device in no group, so only the all-devices row lists it.
        d.groupId = groupId;
        return d;
    }

    @Test
    public void groups() {
        addGroup("Living");
        ActivityController<HomeActivity> home = home();
        RecyclerView list = groupList(home);
        String all = home.get().getString(R.string.group_all);
        // The first row shows the app's group_all string, followed by the cloud groups in order.
        assertEquals(Arrays.asList(all, "Living"), shown(list, R.id.text_group_name));

        home.get().findViewById(R.id.button_add_group).performClick();
        nameDialog("Kitchen");
        assertTrue(await(() -> shown(list, R.id.text_group_name).equals(Arrays.asList(all, "Living", "Kitchen"))));
        // Adding appends the new group at the end, both on screen and on the server.
        assertEquals(Arrays.asList("Living", "Kitchen"), cloudGroups());

        // Row 1 is the first real group; its edit dialog opens filled with the current name.
        swipeMenu(list, 1, 0);                           // edit
        assertEquals("Living", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_group_name)).getText().toString());
        nameDialog("Lounge");
        assertTrue(await(() -> shown(list, R.id.text_group_name).equals(Arrays.asList(all, "Lounge", "Kitchen"))));
        assertEquals(Arrays.asList("Lounge", "Kitchen"), cloudGroups());

        // Row 2 is now "Kitchen", which is removed only after confirm().
        swipeMenu(list, 2, 1);                           // delete, after the confirmation
        confirm();
        assertTrue(await(() -> shown(list, R.id.text_group_name).equals(Arrays.asList(all, "Lounge"))));
        assertEquals(Arrays.asList("Lounge"), cloudGroups());

        home.get().findViewById(R.id.button_add_group).performClick();
        nameDialog("");                                  // the cloud refuses an empty name
        // The toast carries the server's refusal text, and the list stays as it was.
        assertTrue(await(() -> "Name is empty".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Arrays.asList(all, "Lounge"), shown(list, R.id.text_group_name));
    }

    @Test
    public void devicePages() {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            // Eleven gw devices with no group, numbered 01 to 11 in their MACs.
            bound(String.format("AA:BB:CC:DD:EE:%02d", i), 2, "Dev" + i, "");
            names.add("Dev" + i);
        }
        bound("AA:BB:CC:DD:EF:01", 1, "SA_Lamp", "");   // the 12th, on page 2, shown without its prefix
        names.add("Lamp");
        // Waiting for all twelve names in order means the second page was fetched and appended
        // after the first.
        group(home(), 0, names.toArray(new String[0]));
    }

    @Test
    public void moveAndDelete() {
        String living = addGroup("Living"), office = addGroup("Office");
        CloudServer.Device den = bound("AA:BB:CC:DD:EE:01", 2, "Den", living), hall = bound("AA:BB:CC:DD:EE:02", 2, "Hall", living);
        // Row 1 is "Living" because row 0 is the all-devices entry.
        ActivityController<GroupDeviceActivity> page = group(home(), 1, "Den", "Hall");
        RecyclerView list = deviceList(page);

        row(list, 0).findViewById(R.id.button_func).performClick();
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.func_group_list);
        // The move dialog leaves out both the device's current group and the all-devices entry.
        assertEquals(1, groups.getAdapter().getCount());  // only the other real group
        assertEquals("Office", groups.getAdapter().getItem(0));
        groups.performItemClick(null, 0, 0);
        assertTrue(await(() -> shown(list, R.id.text_device_name).equals(Arrays.asList("Hall"))));
        // Moving Den out of Living removes it from this page and updates its groupId on the
        // server.
        assertEquals(office, den.groupId);

        row(list, 0).findViewById(R.id.button_func).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.func_delete).performClick();
        confirm();
        assertTrue(await(() -> list.getAdapter().getItemCount() == 0));
        // Deleting unbinds the device on the server, leaving Den in Office untouched.
        assertNull(hall.owner);
        assertEquals(office, den.groupId);
    }

    // Taps the device in row i and opens the control page its reply starts.
    private ActivityController<DeviceControlActivity> control(ActivityController<GroupDeviceActivity> page, int i) {
        // The tap sends a request for the device, and the reply starts the control page.
        row(deviceList(page), i).performClick();
        return Pages.next(page, DeviceControlActivity.class);
    }

    private static HeaderView header(ActivityController<DeviceControlActivity> control) {
        // The header lives in the ControlFragment placed in control_container.
        return ((ControlFragment) control.get().getSupportFragmentManager().findFragmentById(R.id.control_container)).headerView;
    }

    @Test
    public void openDevice() {
        CloudServer.Device gw = bound("AA:BB:CC:DD:EE:01", 2, "Den", ""), ak = bound("AA:BB:CC:DD:EF:01", 1, "SA_Lamp", "");
        // Property "1" set to "1" makes the gw power switch start checked; the tap should write
        // "0".
        gw.props.put("1", "1");
        ak.props.put("A", true);
        // The ak device's "B" object holds its label and its full name.
        ak.props.getJSONObject("B").put("label", "Office");
        ActivityController<GroupDeviceActivity> page = group(home(), 0, "Den", "Lamp");

        ActivityController<DeviceControlActivity> control = control(page, 0);   // gw: property map by MAC
        HeaderView header = header(control);
        assertEquals("Den", header.nameText.getText().toString());
        assertTrue(header.totalControlView.powerSwitch.isShown() && header.totalControlView.powerSwitch.isChecked());
        header.totalControlView.powerSwitch.performClick();
        // Both the server change and the success toast are awaited, since the write and the toast
        // come separately.
        assertTrue(await(() -> "0".equals(cloud.properties(gw.mac).getString("1"))));
        assertTrue(await(() -> control.get().getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast())));
        // Returning to the list lets the second device open from the same page.
        back(control, page);

        ActivityController<DeviceControlActivity> akControl = control(page, 1);   // ak: detail by sno
        header = header(akControl);
        assertEquals("Lamp", header.nameText.getText().toString());
        assertEquals("Office", ((TextView) header.findViewById(R.id.edit_device_label)).getText().toString());
        assertTrue(header.totalControlView.powerSwitch.isShown() && header.totalControlView.powerSwitch.isChecked());
        header.totalControlView.powerSwitch.performClick();
        assertTrue(await(() -> Boolean.FALSE.equals(cloud.properties(ak.sno).get("A"))));
        header.nameText.setText("\u85b0\u8863\u8349\u85b0\u8863\u8349");   // 18 UTF-8 bytes: refused, not sent with the label
        ((TextView) header.findViewById(R.id.edit_device_label)).setText("Hall");
        akControl.get().rightButtonClick();
        assertTrue(await(() -> "Hall".equals(cloud.properties(ak.sno).getJSONObject("B").getString("label"))));
        // The refused name leaves the stored name with its "SA_" prefix unchanged.
        assertEquals("SA_Lamp", cloud.properties(ak.sno).getJSONObject("B").getString("name"));
    }

    @Test   // gw estimate oil, 24 digits an aroma: the second ran 2 h at 1.0 an hour, and its lower remainder is written back
    public void gwOilEstimate() {
        CloudServer.Device gw = bound("AA:BB:CC:DD:EE:01", 2, "Den", "");
        gw.props.put("8", "72012C012C00C803E80000000000C800C8006403E800001C20");
        // Only opening the control page is done, with no tap; the write back to property "8" is
        // expected from that alone, and is checked against the exact frame.
        control(group(home(), 0, "Den"), 0);
        assertTrue(await(() -> "72012C012C00C803E80000000000C800C8006203E800000000".equals(cloud.properties(gw.mac).getString("8"))));
    }

    @Test
    public void lostDeviceReplyClosesTheLoading() {
        bound("AA:BB:CC:DD:EE:01", 2, "Den", "");
        ActivityController<GroupDeviceActivity> page = group(home(), 0, "Den");
        // Set after the list has loaded, so login and the list requests are unaffected and the
        // tap's device request meets it.
        cloud.failing = -1;
        row(deviceList(page), 0).performClick();
        // Passes only once a toast has shown and the loading dialog is no longer showing.
        assertTrue(await(() -> ShadowToast.shownToastCount() > 0 && !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void offlineDeviceIsNotWritten() {
        CloudServer.Device ak = bound("AA:BB:CC:DD:EF:01", 1, "SA_Lamp", "");
        ak.props.put("A", true);
        ak.online = false;
        ActivityController<GroupDeviceActivity> page = group(home(), 0, "Lamp");
        // With online false, the row's state text is the app's offline string.
        assertEquals(page.get().getString(R.string.offline), ((TextView) row(deviceList(page), 0).findViewById(R.id.text_device_state)).getText().toString());
        ActivityController<DeviceControlActivity> control = control(page, 0);
        header(control).totalControlView.powerSwitch.performClick();
        assertEquals(control.get().getString(R.string.offline), ShadowToast.getTextOfLatestToast());
        // A fixed 300 ms pause gives any late write time to land before the property is checked.
        Diffuser.await(() -> false, 300);
        // The power value set before the page opened must still be true.
        assertEquals(true, cloud.properties(ak.sno).get("A"));
    }

    @Test
    public void refusedDeviceListClosesThePage() {
        bound("AA:BB:CC:DD:EE:01", 2, "Den", "");
        ActivityController<HomeActivity> home = home();
        // Replacing the token after login makes the device list request the only one refused.
        UserInfoModel.getInstance().authorization = "expired";
        content(row(groupList(home), 0)).performClick();
        ActivityController<GroupDeviceActivity> page = Pages.next(home, GroupDeviceActivity.class);
        assertTrue(await(() -> page.get().isFinishing()));
        assertEquals("Please log in", ShadowToast.getTextOfLatestToast());
        // Only the group page closes; home stays open underneath it.
        assertFalse(home.get().isFinishing());
    }
}
