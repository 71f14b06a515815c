/*
 * Backs the device ListView with a list of DeviceModel entries, one row per entry, each showing a
 * fixed icon and the model's name. addDevice and clearDevice keep a parallel address list in step
 * with the entries so that each address appears once, and both refresh the view. selectItem
 * returns the entry behind a tapped row.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<DeviceModel> dataSourceList;
    /**
     * Addresses already added, kept in the same order as dataSourceList; used only for the
     * duplicate check.
     */
    private final List<String> addressList = new ArrayList<>();


    public DeviceAdapter(Context context, List<DeviceModel> list) {
        this.dataSourceList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSourceList.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so callers read entries through selectItem instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates and tags a holder only for a new row; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DeviceModel deviceModel = dataSourceList.get(position);
        viewHolder.deviceImageView.setImageResource(R.drawable.drip);
        viewHolder.nameText.setText(deviceModel.name);
        return convertView;
    }


    public void addDevice(DeviceModel deviceModel) {
        // The list lookup is linear. A null address is matched like any other value, so only the
        // first device with a null address is kept.
        if (!addressList.contains(deviceModel.address)) {
            addressList.add(deviceModel.address);
            dataSourceList.add(deviceModel);
            notifyDataSetChanged();
        }
    }

    public int getDeviceNumber() {
        return dataSourceList.size();
    }

    public void clearDevice() {
        addressList.clear();
        dataSourceList.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private final ImageView deviceImageView;
        private final TextView nameText;

        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.text_device_name);
            deviceImageView = view.findViewById(R.id.device_image);
        }
    }

    /**
     * Index i is the clicked row position, which matches dataSourceList order because rows are
     * built straight from it.
     */
    public DeviceModel selectItem(int i) {
        return dataSourceList.get(i);
    }
}
