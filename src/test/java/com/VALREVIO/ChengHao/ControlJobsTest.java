package com.VALREVIO.ChengHao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Fragments.ControlFragment;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.Device.View.TotalControlView;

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

import java.util.Arrays;

import diffuser.Diffuser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control page's jobs on a stand-in diffuser, each reached from the start page as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {
    private Diffuser d;
    private ActivityController<DeviceControlActivity> control;

    @Before
    public void setUp() {
        AppReset.singletons();
    }

    @After
    public void settle() {   // replies still on their way land in this test, not in the next one
        for (int n = -1; d != null && n != d.writes.size(); ) {
            n = d.writes.size();
            Diffuser.await(() -> false, 400);
        }
    }

    private static Diffuser ak() {
        return Diffuser.ak("SA_Lamp", "AA:BB:CC:DD:EE:01", "1234");
    }

    private static Diffuser gw(boolean encrypted) {
        return Diffuser.gw("GW_Aroma", "AA:BB:CC:DD:EE:02", "5678", encrypted);
    }

    // Start page -> Bluetooth list -> tap the device -> right password -> control page.
    private void login(Diffuser device) {
        Application app = RuntimeEnvironment.getApplication();
        AppReset.service();
        d = device.install();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        start.get().findViewById(R.id.bluetooth_button).performClick();
        ActivityController<MainActivity> main = Pages.next(start, MainActivity.class);
        ListView list = main.get().findViewById(R.id.list_device);
        assertTrue(Diffuser.await(() -> list.getAdapter().getCount() > 0, 3000));
        list.performItemClick(null, 0, 0);
        ActivityController<CheckPasswordActivity> check = Pages.next(main, CheckPasswordActivity.class);
        ((EditText) check.get().findViewById(R.id.password_text)).setText(d.password);
        check.get().findViewById(R.id.confirm_button).performClick();
        control = Pages.next(check, DeviceControlActivity.class);
        fullWidth(header());
    }

    // The timer list's header or footer, laid out across the whole list as on a device.
    private View fullWidth(View v) {
        View list = control.get().findViewById(R.id.recycler_view_time);
        assertTrue(Diffuser.await(() -> list.getWidth() > 0 && v.getWidth() == list.getWidth(), 2000));
        return v;
    }

    private HeaderView header() {
        return ((ControlFragment) control.get().getSupportFragmentManager().findFragmentById(R.id.control_container)).headerView;
    }

    // Taps a control once the laid-out page gives it a width, as a finger needs.
    private static void tap(View v) {
        assertTrue(Diffuser.await(() -> v.getWidth() > 0, 2000));
        v.performClick();
    }

    private void save() {
        control.get().findViewById(R.id.title_right_text).performClick();
    }

    // SetWorkActivity from the control page's last start, with on and off hours and Monday set.
    private ActivityController<SetWorkActivity> work(int hourOn, int hourOff) {
        ActivityController<SetWorkActivity> work = Pages.next(control, SetWorkActivity.class);
        ((NumberPicker) work.get().findViewById(R.id.hour_on)).setValue(hourOn);
        ((NumberPicker) work.get().findViewById(R.id.hour_off)).setValue(hourOff);
        ((CheckBox) work.get().findViewById(R.id.repeat_1)).setChecked(true);
        return work;
    }

    // Saves; if the page closes, the control page comes back to the front.
    private boolean saveWork(ActivityController<SetWorkActivity> work) {
        work.get().findViewById(R.id.title_right_text).performClick();
        if (!work.get().isFinishing()) return false;
        work.pause();
        control.restart().resume();
        work.stop().destroy();
        return true;
    }

    // The timer list's row i (after the header), scrolled into view.
    private View row(int i) {
        RecyclerView list = control.get().findViewById(R.id.recycler_view_time);
        list.scrollToPosition(i + 1);
        assertTrue(Diffuser.await(() -> list.findViewHolderForAdapterPosition(i + 1) != null, 2000));
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    // Timer job: add one (8-9 h, Mondays) through SetWorkActivity, edit it in place, switch it off and on, swipe it away; each step reaches timer slot 1.
    private void timerJob() {
        tap(fullWidth(row(0)).findViewById(R.id.button_add_time));   // the empty list's footer
        assertTrue(saveWork(work(8, 9)));
        assertTrue(Diffuser.await(() -> d.timers[0] != null && d.timers[0][4] == 9, 3000));
        assertArrayEquals(new int[]{1, 0x20, 8, 0, 9, 0}, Arrays.copyOf(d.timers[0], 6));
        ((View) row(0).findViewById(R.id.time_text).getParent().getParent()).performClick();
        assertTrue(saveWork(work(8, 10)));
        assertTrue(Diffuser.await(() -> d.timers[0] != null && d.timers[0][4] == 10, 3000));
        assertNull(d.timers[1]);
        row(0).findViewById(R.id.time_on_off).performClick();
        assertTrue(Diffuser.await(() -> d.timers[0] != null && d.timers[0][0] == 0, 3000));
        row(0).findViewById(R.id.time_on_off).performClick();
        assertTrue(Diffuser.await(() -> d.timers[0] != null && d.timers[0][0] == 1, 3000));
        ((ViewGroup) row(0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();   // the swipe menu's delete
        assertTrue(Diffuser.await(() -> d.timers[0] == null, 3000));
    }

    // A custom gear timer: work below the device's 5 s minimum is refused, then 300 s work and 45 s pause reach it.
    private void customGearJob() {
        header().findViewById(R.id.button_add_time).performClick();
        ActivityController<SetWorkActivity> work = work(8, 9);
        ((CheckBox) work.get().findViewById(R.id.custom_grade)).setChecked(true);
        ((EditText) work.get().findViewById(R.id.custom_work)).setText("1");
        ((EditText) work.get().findViewById(R.id.custom_stop)).setText("45");
        assertFalse(saveWork(work));
        assertEquals(work.get().getString(R.string.set_work_range), ShadowToast.getTextOfLatestToast());
        ((EditText) work.get().findViewById(R.id.custom_work)).setText("300");
        assertTrue(saveWork(work));
        assertTrue(Diffuser.await(() -> d.timers[0] != null && d.customWork == 300 && d.customPause == 45, 3000));
        assertEquals(0, d.timers[0][6]);
    }

    @Test   // the save action sends the name (its "SA_" prefix kept), the label and the oil name
    public void nameAndLabel() {
        login(ak());
        header().nameText.setText("Desk");
        ((EditText) header().findViewById(R.id.edit_device_label)).setText("Hall");
        header().findViewById(R.id.button_edit).performClick();
        ((EditText) header().findViewById(R.id.edit_aroma)).setText("Rose");
        save();
        assertTrue(Diffuser.await(() -> "SA_Desk".equals(d.name) && "Hall".equals(d.label) && "Rose".equals(d.oilName), 3000));
    }

    @Test
    public void nameOver16BytesIsRefusedButLabelIsSaved() {
        login(ak());
        header().nameText.setText("\u85b0\u8863\u8349\u85b0\u8863\u8349");   // 6 characters, 18 UTF-8 bytes
        ((EditText) header().findViewById(R.id.edit_device_label)).setText("Hall");
        save();
        assertTrue(Diffuser.await(() -> "Hall".equals(d.label), 3000));
        assertTrue(ShadowToast.showedToast(control.get().getString(R.string.longer16)));
        assertEquals("SA_Lamp", d.name);
        int n = ShadowToast.shownToastCount();   // not kept as saved: a second save refuses it again
        save();
        assertEquals(n + 1, ShadowToast.shownToastCount());
    }

    @Test   // the same for a label over 126 bytes
    public void longLabelIsRefusedAgain() {
        login(ak());
        ((EditText) header().findViewById(R.id.edit_device_label)).setText(new String(new char[127]).replace('\0', 'x'));
        save();
        int n = ShadowToast.shownToastCount();
        save();
        assertEquals(n + 1, ShadowToast.shownToastCount());
        assertEquals("", d.label);
    }

    @Test   // gw: the name goes in the property frame with the oil data; one over 16 bytes is refused and not sent
    public void gwName() {
        login(gw(true));
        String name = d.name;
        header().nameText.setText("\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u00df\u00e9\u00e8\u00ea");   // 10 characters, 20 UTF-8 bytes
        ((EditText) ((ViewGroup) header().findViewById(R.id.fog_amount)).getChildAt(0)).setText("3.0");
        save();
        assertTrue(Diffuser.await(() -> d.fog == 3.0f, 3000));
        assertTrue(ShadowToast.showedToast(control.get().getString(R.string.longer16)));
        assertEquals(name, d.name);
        header().nameText.setText("Den");
        save();
        assertTrue(Diffuser.await(() -> "Den".equals(d.name), 3000));
    }

    @Test   // gw only: the ak stand-in's oil panel ("000") has neither editable amounts nor calibration
    public void oilAmountAndCalibrate() {
        login(gw(true));
        View oil = header().findViewById(R.id.oil_layout);
        ((EditText) ((ViewGroup) oil.findViewById(R.id.oil_remain_amount)).getChildAt(0)).setText("999");   // capped at the 300 ml capacity
        ((EditText) ((ViewGroup) oil.findViewById(R.id.fog_amount)).getChildAt(0)).setText("3.0");
        save();
        assertTrue(Diffuser.await(() -> d.oil == 300 && d.fog == 3.0f, 3000));
        tap(oil.findViewById(R.id.button_calibrate));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.oil_amount)).getChildAt(0)).setText("120");
        dialog.findViewById(R.id.button_confirm).performClick();
        assertTrue(Diffuser.await(() -> d.oil == 120, 3000));
    }

    @Test   // ak has no lock switch; its fan switch starts off whatever the device says, so the fan starts off here
    public void switches() {
        Diffuser ak = ak();
        ak.fan = 0;
        login(ak);
        TotalControlView v = header().totalControlView;
        tap(v.powerSwitch);
        assertTrue(Diffuser.await(() -> !d.power, 3000));
        tap(v.fanSwitch);
        assertTrue(Diffuser.await(() -> d.fan > 0, 3000));
        tap(v.lampSwitch);
        assertTrue(Diffuser.await(() -> d.lamp == 1, 3000));
    }

    @Test   // no power, lamp or lock switch: the row still shows the fan switch
    public void fanOnlySwitchRow() {
        Diffuser ak = ak();
        ak.features = 0x80;
        ak.type = "A1";   // not a type that shows the power switch
        ak.fan = 0;
        login(ak);
        tap(header().totalControlView.fanSwitch);
        assertTrue(Diffuser.await(() -> d.fan > 0, 3000));
    }

    @Test   // a type sent as its index: 1 is the table's first model
    public void typeIndex() {
        Diffuser ak = ak();
        ak.typeIndex = 1;
        login(ak);
        assertEquals("A1", DeviceInfoModel.getInstance().deviceType);
    }

    @Test   // oil UI "011": the remainder is editable; an emptied field is not saved
    public void editableRemainder() {
        Diffuser ak = ak();
        ak.features = 0xD3;
        login(ak);
        EditText remain = (EditText) ((ViewGroup) header().findViewById(R.id.oil_remain_amount)).getChildAt(0);
        remain.setText("");
        save();
        remain.setText("150");
        save();
        assertTrue(Diffuser.await(() -> d.oil == 150, 3000));
    }

    @Test   // plain (unencrypted) gw frames
    public void gwSwitches() {
        login(gw(false));
        TotalControlView v = header().totalControlView;
        tap(v.powerSwitch);
        assertTrue(Diffuser.await(() -> !d.power, 3000));
        tap(v.fanSwitch);
        assertTrue(Diffuser.await(() -> d.fan == 0, 3000));
        tap(v.lampSwitch);
        assertTrue(Diffuser.await(() -> d.lamp == 1, 3000));
        tap(v.lockSwitch);
        assertTrue(Diffuser.await(() -> d.lock, 3000));
    }

    @Test
    public void timers() {
        login(ak());
        timerJob();
    }

    @Test
    public void fiveTimersAreTheLimit() {
        Diffuser ak = ak();
        for (int i = 0; i < 5; i++) ak.timers[i] = new int[]{1, 0x7F, 8, 0, 9, 0, 1};
        login(ak);
        header().findViewById(R.id.button_add_time).performClick();
        assertNull(shadowOf(control.get()).getNextStartedActivity());
        assertEquals(control.get().getString(R.string.moreWorking), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customGearTimer() {
        login(ak());
        customGearJob();
    }

    @Test
    public void gwCustomGearTimer() {
        login(gw(true));
        customGearJob();
    }

    @Test
    public void gwTimers() {
        login(gw(true));
        timerJob();
    }
}
