/*
 * Shows the devices of a room in a RecyclerView. It fills the list page by page from
 * groupDeviceList, then updates each row with a second request per device. requestRoomDeviceQuery
 * sends one page. callback appends that page's records and either asks for the next page or, after
 * the last one, starts getProperties at index 0, which walks the list one device at a time. Rows
 * show name, online state and signal. Taps on the row or its function button go to listener with
 * the adapter position.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Device.Data.AliDeviceDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupDeviceModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.TableModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupDeviceAdapter extends RecyclerView.Adapter<GroupDeviceAdapter.ViewHolder> {

    /**
     * This list only grows: pages append to it, detail replies update its entries, and nothing in
     * this class clears it.
     */
    public List<GroupDeviceModel> dataSourceList;
    public OnItemClickListener listener;
    /**
     * Kept so that callback can ask for the next page with the same roomId.
     */
    private String roomId;
    private final Context context;

    public GroupDeviceAdapter(Context context) {
        this.context = context;
        this.dataSourceList = new ArrayList<>();
    }

    public void requestRoomDeviceQuery(int page, String roomId) {
        this.roomId = roomId;
        Body body = new Body();
        body.add("current", page);
        body.add("size", 10);
        // An empty roomId sends no query object, so the request carries only current and a size of
        // 10.
        if (!roomId.isEmpty()) {
            JSONObject query = new JSONObject();
            query.put("groupId", roomId);
            body.add("query", query);
        }
        NetworkManager.getInstance().requestApi.groupDeviceList(body, Body.headerObject()).enqueue(callback);
    }

    // Fetches details for each device in turn, moving on to the next index after a successful reply
    private void getProperties(final int index) {
        if (this.dataSourceList.size() > index) {
            Callback<BackDataModel> dataCallback = new Callback<BackDataModel>() {
                @Override
                public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                    // One callback serves both kinds of request, so the request URL tells them
                    // apart. A URL ending in appYDetail is parsed as an AliDeviceDataModel; any
                    // other URL is read as a property map.
                    String url = call.request().url().toString();
                    if (response.body() != null) {
                        if (response.body().code == 200) {
                            if (url.endsWith("appYDetail")) {
                                AliDeviceDataModel model = AliDeviceDataModel.aliDeviceData(response.body().getJSONData());
                                if (model != null) {
                                    GroupDeviceAdapter.this.dataSourceList.get(index).setDeviceName(model.deviceName);
                                    GroupDeviceAdapter.this.dataSourceList.get(index).rssi = model.rssi;
                                    GroupDeviceAdapter.this.dataSourceList.get(index).setImageUrl(model.imgId);
                                }
                            } else {
                                JSONObject properties = response.body().getJSONData();
                                // Only the property under key "6" is used, as the device name. A
                                // reply without that key leaves the name unchanged.
                                if (properties.containsKey("6"))
                                    GroupDeviceAdapter.this.dataSourceList.get(index).setDeviceName(properties.getString("6"));
                            }
                            // The whole list is redrawn after each device. The next device is
                            // requested only from this success branch, so a failure, a null body
                            // or a code other than 200 ends the walk at that index.
                            GroupDeviceAdapter.this.notifyDataSetChanged();
                            getProperties(index + 1);
                        }
                    }
                }
                @Override
                public void onFailure(Call<BackDataModel> call, Throwable t) { }
            };
            GroupDeviceModel model = this.dataSourceList.get(index);
            // Devices whose deviceSource is 1 are looked up by iotId through deviceDetail. Any
            // other value is looked up by mac through queryProperty.
            if (model.deviceSource == 1) {
                Body body = new Body();
                body.put("data", model.iotId);
                NetworkManager.getInstance().requestApi.deviceDetail(body, Body.headerObject()).enqueue(dataCallback);
            } else {
                NetworkManager.getInstance().requestApi.queryProperty(model.mac, Body.headerObject()).enqueue(dataCallback);
            }
        }
    }

    @Override
    public GroupDeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_group_device, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupDeviceAdapter.ViewHolder holder, int position) {
        GroupDeviceModel model = this.dataSourceList.get(position);
        holder.nameText.setText(model.deviceName);
        holder.stateText.setText(this.context.getString(model.status == 1 ? R.string.online : R.string.offline));
        holder.stateText.setTextColor(ContextCompat.getColor(this.context, model.status == 1 ? R.color.main_color : R.color.text_black));
        // The signal icon is hidden for products whose name contains WIFI. For other products the
        // icon comes from getRssiImage.
        holder.signalImage.setVisibility(model.product.contains("WIFI") ? View.GONE : View.VISIBLE);
        holder.signalImage.setImageResource(model.getRssiImage());
        holder.imageView.setImageResource(model.status == 1 ? R.drawable.on_line_device : R.drawable.off_line_device);
    }

    @Override
    public int getItemCount() {
        return this.dataSourceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView, signalImage;
        private final TextView nameText, stateText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image_device_state);
            this.nameText = itemView.findViewById(R.id.text_device_name);
            this.stateText = itemView.findViewById(R.id.text_device_state);
            this.signalImage = itemView.findViewById(R.id.signal_image);
            // The function button and the whole row report to the same handler, and listeners tell
            // them apart by the View passed in.
            itemView.findViewById(R.id.button_func).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (GroupDeviceAdapter.this.listener != null) {
                // getAdapterPosition gives the row's current position, which can be NO_POSITION
                // while the list is changing.
                GroupDeviceAdapter.this.listener.onClick(v, this.getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    // Loads pages until all records are fetched, then queries device properties
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null && response.body().code == 200) {
                TableModel model = new Gson().fromJson(response.body().getJSONString(), TableModel.class);
                if (model.records != null) {
                    GroupDeviceAdapter.this.dataSourceList.addAll(GroupDeviceModel.groupDeviceList(model.records));
                    GroupDeviceAdapter.this.notifyDataSetChanged();
                }
                // For example, with current 2, size 10 and total 25, 20 is less than 25, so page 3
                // is requested. On page 3, 30 is not less than 25, so getProperties(0) starts.
                // Null records skip the append but still reach this check.
                if (model.current * model.size < model.total) {
                    requestRoomDeviceQuery(model.current + 1, roomId);
                } else {
                    getProperties(0);
                }
            } else {
                if (response.body() != null)
                    Toast.makeText(context, response.body().message, Toast.LENGTH_LONG).show();
                // On a null body, a code other than 200 or a network failure, the index of the
                // last entry in the global activities list is passed to removeForActivity.
                Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
            }
        }
        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
            Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
        }
    };
}
