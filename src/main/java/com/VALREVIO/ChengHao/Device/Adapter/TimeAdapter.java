/*
 * Shows timed tasks in a RecyclerView, one row per DeviceTimeModel, with its time, its grade or a
 * custom label, its repeat days and an on/off checkbox. Tapping the checkbox flips the model's
 * timeOnOff and sends the change by one of four write paths, chosen by the global protocol version
 * and the manufacturer code. When the oil UI mode is "010", it then recalculates oil usage days
 * for that aroma.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.GwBleCtrl;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Starts empty and is public for callers to fill; this adapter never calls notify itself, so
     * whoever changes the list must notify the RecyclerView.
     */
    public List<DeviceTimeModel> dataSourceList;

    public TimeAdapter(Context context) {
        this.context = context;
        dataSourceList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_time, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final DeviceTimeModel model = dataSourceList.get(i);
        holder.timeText.setText(model.getTimeString());
        holder.onOffButton.setChecked(model.timeOnOff);
        // A custom grade shows the custom label; otherwise the grade number is appended to the
        // label text, so grade 3 ends in "3".
        holder.gradeText.setText(model.customGrade ? context.getText(R.string.custom)
                : context.getText(R.string.grade_number) + String.valueOf(model.grade));
        // All seven repeat flags set selects the every-day label instead of a list of days.
        if (model.repeat.equals("1111111")) {
            holder.repeatText.setText(R.string.every_day);
        } else {
            holder.repeatText.setText(model.getRepeatString(context));
        }
        // A new listener is set on every bind and captures the row's current model, so a recycled
        // row acts on the task it now shows.
        holder.onOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped before any write, so model.writeData sends the new state.
                model.timeOnOff = !model.timeOnOff;
                // Version 1 sends through GwBleCtrl for gw devices or writes this model alone;
                // other versions write property "4" for gw or the aroma's Wi-Fi key.
                if (Global.getInstance().version == 1) {
                    if ("gw".equals(DeviceInfoModel.getInstance().mf)) {
                        GwBleCtrl.ctrlTasksAndPower();
                    } else {
                        model.writeData();
                    }
                } else {
                    if (DeviceInfoModel.getInstance().mf.equals("gw")) {
                        IOTDataParse.writeDeviceProperty(Collections.singletonList("4"));
                    } else {
                        // aroma is 1-based: aroma 1 picks aromaKey[0], so it must run from 1 to
                        // the key count.
                        WifiDataModel.writeWifiData(WifiDataModel.aromaKey[model.aroma - 1]);
                    }
                }
                // 精油使用时长计算
                if ("010".equals(DeviceInfoModel.getInstance().oilUI)) {
                    CalculateModel.dayCalculate(model.aroma - 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSourceList.size();
    }

    /**
     * Looks up the four row views once, when the row is inflated.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public TextView gradeText;
        public TextView repeatText;
        public CheckBox onOffButton;

        public ViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.time_text);
            repeatText = itemView.findViewById(R.id.repeat_text);
            gradeText = itemView.findViewById(R.id.grade_text);
            onOffButton = itemView.findViewById(R.id.time_on_off);
        }
    }
}
