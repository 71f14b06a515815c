/*
 * Loads one DeviceTimeModel from the intent into hour, minute, weekday, grade and custom-gear
 * controls. On save it validates the custom gear, writes the controls back into the model, swaps
 * it into the device's aroma list and sends it by the path that fits the mode and maker. The
 * custom checkbox disables the grade choice and shows the work and stop fields. Saving ends
 * through the same handler the back button uses.
 */
package com.VALREVIO.ChengHao.Device.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.GwBleCtrl;
import com.VALREVIO.ChengHao.R;

import java.util.Arrays;
import java.util.Collections;

/** Edits one timer (extra "time", a copy), writes it back into the live aroma lists and sends it. */
public class SetWorkActivity extends BaseActivity {
    /**
     * Box i maps to character i of the 7-character repeat string, both when loading and when
     * saving.
     */
    private static final int[] DAY_IDS = {R.id.repeat_0, R.id.repeat_1, R.id.repeat_2, R.id.repeat_3, R.id.repeat_4, R.id.repeat_5, R.id.repeat_6};
    private DeviceTimeModel time;
    private NumberPicker hourOn, minuteOn, hourOff, minuteOff, gradePicker;
    private final CheckBox[] dayBoxes = new CheckBox[7];
    private CheckBox customBox;
    private EditText workText, stopText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_work);
        titleView.setTitleText(R.string.set_work_title);
        titleView.setRightButtonText(R.string.device_save);

        // Deserialized from the extra, so edits here do not reach the shared model until it is put
        // back in rightButtonClick.
        time = (DeviceTimeModel) getIntent().getSerializableExtra("time");
        hourOn = picker(R.id.hour_on, 23, time.hourOn);
        minuteOn = picker(R.id.minute_on, 59, time.minuteOn);
        hourOff = picker(R.id.hour_off, 23, time.hourOff);
        minuteOff = picker(R.id.minute_off, 59, time.minuteOff);
        for (int i = 0; i < 7; i++) {
            dayBoxes[i] = findViewById(DAY_IDS[i]);
            dayBoxes[i].setChecked(time.repeat.charAt(i) == '1');
        }
        gradePicker = findViewById(R.id.grade_picker);
        gradePicker.setMinValue(1);
        // Kept at least 1 so the range stays valid when maxGrade is 0.
        gradePicker.setMaxValue(Math.max(deviceInfo.maxGrade, 1));
        gradePicker.setValue(time.grade);

        View customLayout = findViewById(R.id.custom_layout);
        customBox = findViewById(R.id.custom_grade);
        workText = findViewById(R.id.custom_work);
        stopText = findViewById(R.id.custom_stop);
        workText.setText(String.valueOf(time.customWork));
        stopText.setText(String.valueOf(time.customStop));
        workText.setHint(deviceInfo.customOnMin + "-" + deviceInfo.customOnMax);
        stopText.setHint(deviceInfo.customOffMin + "-" + deviceInfo.customOffMax);
        // The custom gear is offered only by devices that support it.
        customBox.setVisibility(deviceInfo.custom ? View.VISIBLE : View.GONE);
        // Registered before setChecked below, so a checked start already shows the custom fields
        // and disables the grade picker.
        customBox.setOnCheckedChangeListener((b, checked) -> {
            customLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            gradePicker.setEnabled(!checked);
        });
        customBox.setChecked(deviceInfo.custom && time.customGrade);
        // Needed for the unchecked start, since setChecked(false) on a box that is already
        // unchecked does not fire the listener.
        customLayout.setVisibility(customBox.isChecked() ? View.VISIBLE : View.GONE);
    }

    private NumberPicker picker(int id, int max, int value) {
        NumberPicker picker = findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Pads single digits; for example, 5 shows as "05".
        picker.setFormatter(v -> String.format("%02d", v));
        return picker;
    }

    private static int number(EditText editText) {
        String s = editText.getText().toString();
        // An empty field gives -1, which fails the range check whenever the minimum is 0 or more.
        return s.isEmpty() ? -1 : Integer.parseInt(s);
    }

    @Override
    public void rightButtonClick() {
        boolean custom = customBox.isChecked();
        if (custom) {
            int work = number(workText), stop = number(stopText);
            // Example: with a work range of 5-60, a work value of 3 shows the range toast, and
            // nothing is saved or sent.
            if (work < deviceInfo.customOnMin || work > deviceInfo.customOnMax || stop < deviceInfo.customOffMin || stop > deviceInfo.customOffMax) {
                Toast.makeText(this, R.string.set_work_range, Toast.LENGTH_LONG).show();
                return;
            }
            time.customWork = work;
            time.customStop = stop;
        }
        time.hourOn = hourOn.getValue();
        time.minuteOn = minuteOn.getValue();
        time.hourOff = hourOff.getValue();
        time.minuteOff = minuteOff.getValue();
        StringBuilder repeat = new StringBuilder();
        for (CheckBox box : dayBoxes) repeat.append(box.isChecked() ? '1' : '0');
        time.repeat = repeat.toString();
        time.grade = gradePicker.getValue();
        time.customGrade = custom;
        // Saving always switches the timer on and makes it visible.
        time.timeOnOff = true;
        time.show = true;

        // The extra is a copy: put it in the live slot, then rebuild the shown list in place (the fragment holds it).
        boolean gw = "gw".equals(deviceInfo.mf);
        // aroma and index are 1-based, hence the minus one for the list positions.
        AromaModel aroma = deviceInfo.getAromaModel(time.aroma - 1);
        aroma.allTimeList.set(time.index - 1, time);
        aroma.showTimeList.clear();
        for (DeviceTimeModel model : aroma.allTimeList) {
            // gw devices have one custom gear shared by every timer.
            if (gw && custom) {
                model.customWork = time.customWork;
                model.customStop = time.customStop;
            }
            // Hidden timers stay in allTimeList but are left out of showTimeList.
            if (model.show) aroma.showTimeList.add(model);
        }

        if (Global.getInstance().version == 1) {
            if (gw) GwBleCtrl.ctrlTasksAndPower();
            else time.writeData();
        } else {
            // Cloud mode writes a property list for gw, adding the second entry only when the
            // custom gear is chosen; other makers rewrite this aroma's key.
            if (gw) IOTDataParse.writeDeviceProperty(custom ? Arrays.asList("4", "15") : Collections.singletonList("4"));
            else WifiDataModel.writeWifiData(WifiDataModel.aromaKey[time.aroma - 1]);
        }
        // In estimate mode, the daily spray time and days left are recomputed for the changed
        // timer's aroma.
        if ("010".equals(deviceInfo.oilUI)) {
            CalculateModel.dayCalculate(time.aroma - 1);
        }
        leftButtonClick();
    }
}
