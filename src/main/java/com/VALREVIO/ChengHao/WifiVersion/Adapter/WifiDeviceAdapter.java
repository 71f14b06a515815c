/*
 * Lists WiFi devices by name with a fixed drip image and an add button, for an AdapterView whose
 * list callers fill through the public dataSourceList. getView reuses row views through a
 * ViewHolder kept in the view's tag. It reports add-button taps to onClickListener with that row's
 * DeviceModel.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class WifiDeviceAdapter extends BaseAdapter {

    public OnClickListener onClickListener;
    /**
     * The list starts empty. getCount and getView read it directly, and getItem returns null, so
     * rows are reached only by position here.
     */
    public List<DeviceModel> dataSourceList;
    private final Context context;

    public WifiDeviceAdapter(Context context) {
        this.context = context;
        this.dataSourceList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return this.dataSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_device_wifi, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DeviceModel model = this.dataSourceList.get(position);
        holder.nameText.setText(model.name);
        holder.deviceImageView.setImageResource(R.drawable.drip);
        // A new listener is set on every bind and captures this position's model. A reused row
        // therefore reports the device it now shows, not the one it was first built for.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set or replaced after rows exist.
                // Taps do nothing while it is null.
                if (WifiDeviceAdapter.this.onClickListener != null)
                    WifiDeviceAdapter.this.onClickListener.onClick(model);
            }
        });
        return convertView;
    }

    private static class ViewHolder {

        private final ImageView deviceImageView;
        private final TextView nameText, addButton;

        public ViewHolder(@NonNull View itemView) {
            this.nameText = itemView.findViewById(R.id.text_device_name);
            this.addButton = itemView.findViewById(R.id.button_add);
            this.deviceImageView = itemView.findViewById(R.id.device_image);
        }
    }

    public interface OnClickListener {
        void onClick(DeviceModel model);
    }
}
