/*
 * Shows a device settings page with the device name and label, an oil or battery pie chart, and a
 * list of clocks with add and multi-select controls. onCreateView binds the views, sets up the
 * chart and list, then sets init so that refresh and listRefresh can fill the views from the
 * SEvent and CEvent singletons. Clicks arrive at ClickEvent through SFragment_ViewBinding; adding
 * opens SActivity for the first free clock slot. Between onResume and onPause a handler poll shows
 * addBtn only while the list is empty, and a text watcher caps the name at 16 characters.
 */
package com.VALREVIO.ChengHao.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.VALREVIO.ChengHao.activities.SActivity;
import com.VALREVIO.ChengHao.adapter.SetAdapter;
import com.VALREVIO.ChengHao.base.BaseFragment;
import com.VALREVIO.ChengHao.bean.CEvent;
import com.VALREVIO.ChengHao.bean.SEvent;
import com.VALREVIO.ChengHao.customview.DividerItemDecoration;
import com.VALREVIO.ChengHao.utils.ToastUtil;
import com.agm.spice.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class SFragment extends BaseFragment {

    /**
     * Tied to the looper of the thread that creates the fragment, so the poll below runs on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Polls every 50 ms, showing addBtn only while the list adapter is empty. It re-posts itself
     * on every run, so it keeps running from onResume until onPause removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("aaaaa", "recy:1");
            try {
                if (recy.getAdapter().getItemCount() == 0) {
                    addBtn.setVisibility(View.VISIBLE);
                } else {
                    addBtn.setVisibility(View.GONE);
                }
            } catch (NullPointerException ex) {
                Log.e("ContentValues", "error : ",ex );
            }
            handler.postDelayed(this, 50);
        }
    };
    // Views are bound in SFragment_ViewBinding
    LinearLayout layout_left;
    LinearLayout layout_right;
    PieChart chart;
    TextView cancel;
    ImageView multi;
    EditText label;
    EditText name;
    TextView oilLabel;
    TextView remainLabel;
    TextView oil;
    TextView remain;
    RecyclerView recy;
    Button addBtn;
    /**
     * Copy of CEvent's clock list, refilled by listRefresh.
     */
    private List<byte[]> clocks;
    private SetAdapter adapter;
    /**
     * 多选
     */
    private boolean iscancel;
    /**
     * Stays false until onCreateView has bound the views; refresh and listRefresh return early
     * while it is false.
     */
    private boolean init;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set, container, false);
        unbinder = ButterKnife.bind(this, view);
        pieInit();
        clocks = new ArrayList<>();
        adapter = new SetAdapter(context);
        recy.setLayoutManager(new LinearLayoutManager(context));
        recy.setAdapter(adapter);
        recy.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        layout_left.setVisibility(View.GONE);
        addBtn.setVisibility(View.GONE);
        init = true;
        refresh();
        listRefresh();
        name.addTextChangedListener(new TagNameTextWatch());
        return view;
    }

    void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.set_add:
            case R.id.Nul_set_add:
                // Five or more clocks means all slots are taken, so a toast is shown and nothing
                // opens.
                List<byte[]> cList = CEvent.getInstance().getClocks();
                if (cList.size() > 4) {
                    ToastUtil.toastShort(context, R.string.no_more);
                    break;
                }
                // Open the first clock slot (1..5) that is not in use yet
                for (int i = 1; i < 6; i++) {
                    boolean slotUsed = false;
                    for (byte[] clock : cList) {
                        Log.i("aaa", "i:" + i + "=byte:" + clock[1] +";" + String.valueOf(clock[1] &0xf));
                        if ((clock[1]&0xf) == i) {
                            slotUsed = true;
                            break;
                        }
                    }
                    if (!slotUsed) {
                        SActivity.creatIntent(context, (byte) i);
                        break;
                    }
                }
                break;
            // Toggles multi-select mode and redraws every row so the adapter can show or hide its
            // selection state; a set_cancel click falls through to default and does nothing.
            case R.id.set_multi:
                iscancel = !iscancel;
                adapter.setCancel(iscancel);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    public String getName() {
        return name.getText().toString();
    }

    public String getLabel() {
        return label.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();

        // The first poll runs 200 ms after resume, then every 50 ms until onPause.
        handler.postDelayed(runnable, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    /**
     * Sets up a donut chart for display only: no legend, description or slice labels, with touch
     * disabled.
     */
    private void pieInit() {
        chart.setHoleColor(ContextCompat.getColor(context, R.color.transparent));
        chart.setHoleRadius(60f);
        chart.setUsePercentValues(true);
        chart.setTransparentCircleRadius(40f);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setRotationAngle(270);

        chart.setDrawHoleEnabled(true);
        chart.setDrawCenterText(true);
        chart.setDrawEntryLabels(false);

        chart.getDescription().setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        chart.setTouchEnabled(false);
    }


    @Override
    public void refresh() {
        // refresh can be called before onCreateView has bound the views; init is false until then,
        // so such a call does nothing.
        if (!init) {
            return;
        }
        SEvent event = SEvent.getInstance();
        if (event.getName() != null) {
            String deviceName = event.getName();
            // Example: "SE_Kitchen " becomes "Kitchen". Names longer than 16 characters are cut to
            // the same 16-character limit the text watcher enforces.
            deviceName = deviceName.replace("SE_", "").replace("SA_", "").trim();
            if (deviceName.length() > 16) {
                deviceName = deviceName.substring(0, 16);
            }
            name.setText(deviceName);
        }

        if (event.getLable() != null) {
            label.setText(event.getLable());
        }

        if (SEvent.getInstance().isHasDisplayOil()) {
            //显示油量等
            if (event.isOilOrBt()) {
                layout_left.setPadding(0, 60, 0, 0);
                layout_left.setVisibility(View.VISIBLE);
                oilLabel.setVisibility(View.GONE);
                remain.setVisibility(View.GONE);
                remainLabel.setVisibility(View.GONE);
                //显示电量
                setPieData(event.getRemain(), event.getOil());
                oil.setPadding(90, 50, 0, 0);
                oil.setText(getString(R.string.battery));
                return;
            }

            layout_left.setPadding(0, 0, 0, 0);
            layout_left.setVisibility(View.VISIBLE);
            oilLabel.setVisibility(View.VISIBLE);
            remain.setVisibility(View.VISIBLE);
            remainLabel.setVisibility(View.VISIBLE);

            oil.setPadding(0, 0, 0, 0);
            oil.setText(getString(R.string.ml, event.getOil()));
            remain.setText(getString(R.string.ml, event.getRemain()));
            // The chart is updated only when remain does not exceed oil; otherwise it keeps its
            // earlier data.
            if (event.getRemain() <= event.getOil()) {
                setPieData(event.getRemain(), event.getOil());
                chart.invalidate();
            }
        }
    }

    public void listRefresh() {
        if (!init) {
            return;
        }
        // An empty CEvent list leaves the previous contents of clocks and the adapter as they
        // were.
        if (CEvent.getInstance().getClocks().size() > 0) {
            clocks.clear();
            clocks.addAll(CEvent.getInstance().getClocks());
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Splits oil into a remaining slice and a grey slice, clamping the remaining slice so that
     * very small and nearly full values stay visible. The centre text uses the unclamped ratio, in
     * float division.
     */
    private void setPieData(float remainValue, int oil) {
        ArrayList<PieEntry> entry = new ArrayList<>();
        double oilDouble;
        double remainDouble;
        // Oil 100 with remain 1: 2 > 1, so the slices are 2 and 100, and the centre shows "1%".
        // Remain 0 skips this case and gives slices 0 and 100.
        if (oil * .02 > remainValue && remainValue != 0) {
            //remain below 2%
            oilDouble = oil;
            remainDouble = oil * .02;
        } else if (oil * .975 < remainValue && remainValue != oil) {
            remainDouble = oil * .98;
            oilDouble = oil - remainDouble;
        } else {
            oilDouble = oil - remainValue;
            remainDouble = remainValue;
        }

        // Colors are applied in entry order, so the remaining slice gets the theme color and the
        // rest gets grey.
        entry.add(new PieEntry((float) remainDouble, 1));
        entry.add(new PieEntry((float) (oilDouble), 0));

        PieDataSet Dataset = new PieDataSet(entry, " ");
        Dataset.setSliceSpace(0f);

        ArrayList<Integer> color = new ArrayList<>();
        color.add(ContextCompat.getColor(context, R.color.ThemeColor));
        color.add(Color.GRAY);
        Dataset.setColors(color);

        PieData pieData = new PieData(Dataset);
        pieData.setValueTextSize(8f);
        pieData.setDrawValues(false);
        pieData.setValueTextColor(R.color.White);

        chart.setCenterText(((int) ((remainValue / oil) * 100)) + "%");
        chart.setCenterTextSize(16f);
        chart.setData(pieData);
        chart.invalidate();
    }

    class TagNameTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trims before measuring, so surrounding spaces do not count toward the limit, but
            // they are kept when the text is 16 characters or shorter.
            String str = name.getText().toString().trim();
            if (str.length() > 16) {
                // setText fires afterTextChanged again, but the new text is at most 16 characters,
                // so the second call changes nothing and there is no loop. The cursor is moved to
                // the end.
                name.setText(str.substring(0, 16));
                name.setSelection(16);
                ToastUtil.toastShort(context, R.string.to_long);
            }
        }
    }

}
