/*
 * Feeds a list view with version rows, each a title string resource plus its version text, held in
 * two parallel arrays built once in the constructor. When the device info model sets hidVersion
 * there is one row for the app version; otherwise there are three rows, for the PCB, equipment and
 * app versions. A Bluetooth version callback copies the device versions from the same model and
 * redraws the list. getCount and getView index both arrays by position, so the arrays must stay
 * the same length.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class AboutAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Row texts, parallel to titleId; the app version sits in the last slot, index 0 or 2.
     */
    private String[] version;

    private int[] titleId;

    public AboutAdapter(Context context) {
        this.context = context;
        initializeDataSource();
    }

    private void initializeDataSource() {
        DeviceInfoModel deviceInfo = DeviceInfoModel.getInstance();
        if (deviceInfo.hidVersion) {
            // 不需要显示设备的版本号, 只需要显示APP版本
            titleId = new int[]{R.string.version3};
            version = new String[]{Global.getAppVersion(context)};
        } else {
            titleId = new int[]{R.string.version1, R.string.version2, R.string.version3};
            version = new String[3];
            version[2] = Global.getAppVersion(context);
            // The device entries are filled now only when the global version is above 1 or the
            // manufacturer code is "gw"; otherwise they stay null until the callback below sets
            // them.
            if (Global.getInstance().version > 1 || "gw".equals(deviceInfo.mf)) {
                version[0] = deviceInfo.PCBVersion;
                version[1] = deviceInfo.equipmentVersion;
            }
        }

        // Replaces the manager's version callback with this adapter's; it reads PCBVersion and
        // equipmentVersion from the model, not from the bytes it is passed.
        BluetoothManager.getInstance().setVersionCodeData(new BluetoothInterface.VersionCodeData() {
            @Override
            public void versionData(byte[] bytes) {
                // version holds only the app version when hidVersion is set, so the device
                // entries are written only in the three-row layout.
                if (1 < version.length) {
                    version[0] = deviceInfo.PCBVersion;
                    version[1] = deviceInfo.equipmentVersion;
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return titleId.length;
    }

    @Override
    public Object getItem(int i) {
        // Rows are read straight from the arrays, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a freshly inflated row looks up its two TextViews and caches them in the tag;
        // recycled rows reuse the cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_about, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.titleText = convertView.findViewById(R.id.about_item_title);
            viewHolder.versionText = convertView.findViewById(R.id.about_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleText.setText(titleId[i]);
        viewHolder.versionText.setText(version[i]);

        return convertView;
    }

    static class ViewHolder {
        public TextView titleText;
        public TextView versionText;
    }
}
