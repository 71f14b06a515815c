/*
 * Connects SFragment's layout to its view fields by resource id and routes clicks on four views to
 * SFragment.ClickEvent. The constructor throws if a required view is missing or has the wrong
 * type. Each clickable view is kept in a field so unbind can detach its listener. unbind clears
 * all bound fields and listeners and may be called only once.
 */
package com.VALREVIO.ChengHao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.agm.spice.R;
import com.github.mikephil.charting.charts.PieChart;

public class SFragment_ViewBinding implements Unbinder {
  private SFragment target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View viewSetCancel;

  private View viewSetMulti;

  private View viewSetAdd;

  private View viewNulSetAdd;

  @UiThread
  public SFragment_ViewBinding(final SFragment target, View source) {
    this.target = target;

    View view;
    target.layout_left = Utils.findRequiredViewAsType(source, R.id.set_left, "field 'layout_left'", LinearLayout.class);
    target.layout_right = Utils.findRequiredViewAsType(source, R.id.set_right, "field 'layout_right'", LinearLayout.class);
    target.chart = Utils.findRequiredViewAsType(source, R.id.set_chart, "field 'chart'", PieChart.class);
    view = Utils.findRequiredView(source, R.id.set_cancel, "field 'cancel' and method 'ClickEvent'");
    target.cancel = Utils.castView(view, R.id.set_cancel, "field 'cancel'", TextView.class);
    viewSetCancel = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables, so a fast
    // double tap calls ClickEvent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_multi, "field 'multi' and method 'ClickEvent'");
    target.multi = Utils.castView(view, R.id.set_multi, "field 'multi'", ImageView.class);
    viewSetMulti = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ClickEvent(v);
      }
    });
    target.label = Utils.findRequiredViewAsType(source, R.id.set_label, "field 'label'", EditText.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.set_name, "field 'name'", EditText.class);
    target.oilLabel = Utils.findRequiredViewAsType(source, R.id.id_oilTatolLabel, "field 'oilLabel'", TextView.class);
    target.remainLabel = Utils.findRequiredViewAsType(source, R.id.id_oilRemailLabel, "field 'remainLabel'", TextView.class);
    target.oil = Utils.findRequiredViewAsType(source, R.id.set_oil, "field 'oil'", TextView.class);
    target.remain = Utils.findRequiredViewAsType(source, R.id.set_remain, "field 'remain'", TextView.class);
    target.recy = Utils.findRequiredViewAsType(source, R.id.set_recy, "field 'recy'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.Nul_set_add, "field 'addBtn' and method 'ClickEvent'");
    target.addBtn = Utils.castView(view, R.id.Nul_set_add, "field 'addBtn'", Button.class);
    viewNulSetAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ClickEvent(v);
      }
    });
    // set_add has no field in SFragment; it is looked up only to route its clicks to ClickEvent.
    view = Utils.findRequiredView(source, R.id.set_add, "method 'ClickEvent'");
    viewSetAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ClickEvent(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SFragment target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point every bound view field in SFragment is null, so any later access, such as
    // in getName or the poll runnable, finds null.
    target.layout_left = null;
    target.layout_right = null;
    target.chart = null;
    target.cancel = null;
    target.multi = null;
    target.label = null;
    target.name = null;
    target.oilLabel = null;
    target.remainLabel = null;
    target.oil = null;
    target.remain = null;
    target.recy = null;
    target.addBtn = null;

    // Removing the listeners stops the views from holding a reference back to the fragment through
    // their click handlers.
    viewSetCancel.setOnClickListener(null);
    viewSetCancel = null;
    viewSetMulti.setOnClickListener(null);
    viewSetMulti = null;
    viewNulSetAdd.setOnClickListener(null);
    viewNulSetAdd = null;
    viewSetAdd.setOnClickListener(null);
    viewSetAdd = null;
  }
}
