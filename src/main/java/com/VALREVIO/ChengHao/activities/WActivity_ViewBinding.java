/*
 * Connects a WActivity to its layout. The constructor looks up each required view by id inside a
 * root view and stores it in the matching activity field. It also hooks the seven weekday
 * checkboxes so that every checked-state change is forwarded to the activity's checkChange. unbind
 * reverses this once, clearing the activity fields and detaching those listeners. Between the two
 * calls the binder holds the activity and the seven checkbox views, so it must be built after the
 * layout exists and unbound at most once.
 */
package com.VALREVIO.ChengHao.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.VALREVIO.ChengHao.customview.AmountView;
import com.agm.spice.R;

public class WActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields get filled; unbind sets this to null, and that null is how a second
   * unbind call is detected.
   */
  private WActivity target;

  /**
   * Each weekday checkbox is also kept here, apart from the activity field, so unbind can still
   * remove its listener after the activity's own field has been cleared.
   */
  private View monCheckView;
  private View tueCheckView;
  private View wedCheckView;
  private View thurCheckView;
  private View friCheckView;
  private View satCheckView;
  private View sunCheckView;

  public WActivity_ViewBinding(WActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set when this runs, or the lookups below find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  public WActivity_ViewBinding(final WActivity target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException, carrying the quoted description, if the
    // id is absent under source or the view is not of the given class.
    target.startTime = Utils.findRequiredViewAsType(source, R.id.working_start_time, "field 'startTime'", TimePicker.class);
    target.stopTime = Utils.findRequiredViewAsType(source, R.id.working_stop_time, "field 'stopTime'", TimePicker.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.set_amount, "field 'amountView'", AmountView.class);
    View view;
    // The day boxes are fetched first as a plain View because the same reference is used three
    // times: cast into the activity field, remembered for unbind, and given a listener.
    view = Utils.findRequiredView(source, R.id.set_mon, "field 'mon' and method 'checkChange'");
    target.mon = Utils.castView(view, R.id.set_mon, "field 'mon'", CheckBox.class);
    monCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // All seven listeners call the same method, so checkChange can tell which day changed only
        // from the CompoundButton passed in, along with its new checked state.
        target.checkChange(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_tue, "field 'tue' and method 'checkChange'");
    target.tue = Utils.castView(view, R.id.set_tue, "field 'tue'", CheckBox.class);
    tueCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkChange(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_wed, "field 'wed' and method 'checkChange'");
    target.wed = Utils.castView(view, R.id.set_wed, "field 'wed'", CheckBox.class);
    wedCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkChange(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_thur, "field 'thur' and method 'checkChange'");
    target.thur = Utils.castView(view, R.id.set_thur, "field 'thur'", CheckBox.class);
    thurCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkChange(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_fri, "field 'fri' and method 'checkChange'");
    target.fri = Utils.castView(view, R.id.set_fri, "field 'fri'", CheckBox.class);
    friCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkChange(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_sat, "field 'sat' and method 'checkChange'");
    target.sat = Utils.castView(view, R.id.set_sat, "field 'sat'", CheckBox.class);
    satCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkChange(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_sun, "field 'sun' and method 'checkChange'");
    target.sun = Utils.castView(view, R.id.set_sun, "field 'sun'", CheckBox.class);
    sunCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkChange(p0,p1);
      }
    });
    // The remaining views get no listener, so they are only stored in the activity and cleared in
    // unbind.
    target.set_own_mode = Utils.findRequiredViewAsType(source, R.id.set_own_mode, "field 'set_own_mode'", LinearLayout.class);
    target.set_own_time = Utils.findRequiredViewAsType(source, R.id.set_own_time, "field 'set_own_time'", LinearLayout.class);
    target.rel_set_grade = Utils.findRequiredViewAsType(source, R.id.rel_set_grade, "field 'rel_set_grade'", RelativeLayout.class);
    target.work_time = Utils.findRequiredViewAsType(source, R.id.work_time, "field 'work_time'", NumberPicker.class);
    target.sleep_time = Utils.findRequiredViewAsType(source, R.id.sleep_time, "field 'sleep_time'", NumberPicker.class);
    target.grade_checkbox = Utils.findRequiredViewAsType(source, R.id.grade_checkbox, "field 'grade_checkbox'", CheckBox.class);
    target.customStall = Utils.findRequiredViewAsType(source, R.id.customStall, "field 'customStall'", CheckBox.class);
    target.blank = Utils.findRequiredViewAsType(source, R.id.id_blank, "field 'blank'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    WActivity target = this.target;
    // A second call finds the field already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any activity code that reads these fields gets null, so it must not touch the
    // views once unbound.
    target.startTime = null;
    target.stopTime = null;
    target.amountView = null;
    target.mon = null;
    target.tue = null;
    target.wed = null;
    target.thur = null;
    target.fri = null;
    target.sat = null;
    target.sun = null;
    target.set_own_mode = null;
    target.set_own_time = null;
    target.rel_set_grade = null;
    target.work_time = null;
    target.sleep_time = null;
    target.grade_checkbox = null;
    target.customStall = null;
    target.blank = null;

    ((CompoundButton) monCheckView).setOnCheckedChangeListener(null);
    // The listener was detached on the line above, so later check changes stop reaching
    // checkChange and the anonymous listener no longer keeps the activity reachable; the same pair
    // of steps repeats for each day.
    monCheckView = null;
    ((CompoundButton) tueCheckView).setOnCheckedChangeListener(null);
    tueCheckView = null;
    ((CompoundButton) wedCheckView).setOnCheckedChangeListener(null);
    wedCheckView = null;
    ((CompoundButton) thurCheckView).setOnCheckedChangeListener(null);
    thurCheckView = null;
    ((CompoundButton) friCheckView).setOnCheckedChangeListener(null);
    friCheckView = null;
    ((CompoundButton) satCheckView).setOnCheckedChangeListener(null);
    satCheckView = null;
    ((CompoundButton) sunCheckView).setOnCheckedChangeListener(null);
    sunCheckView = null;
  }
}
