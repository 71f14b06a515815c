/*
 * Shows one group's devices in a two-column grid and lets each be moved, deleted or opened. The
 * group list and index arrive in the intent; the current group sets the title, is dropped from the
 * list given to FuncListDialog, and its devices are loaded by roomId. Each click stores the item
 * in selectModel, which one shared callback reads to tell detail, property and move/delete
 * responses apart. The first two fill device data and open DeviceControlActivity, and the last
 * removes the item from the grid.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Data.AliDeviceDataModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.GroupDeviceAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.FuncListDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupDeviceModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupDeviceActivity extends BaseActivity {
    private FuncListDialog dialog;
    /**
     * This is the last clicked item; the callback and the dialog listener read it when they run,
     * not when the request was sent.
     */
    private GroupDeviceModel selectModel;
    private GroupDeviceAdapter deviceAdapter;

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(@NonNull Call<BackDataModel> call, @NonNull Response<BackDataModel> response) {
            // Every response and failure hides the loading indicator first; a non-200 code shows
            // the server message, and a null body does nothing more.
            dismissLoading();
            if (response.body() != null) {
                if (response.body().code == 200) {
                    String url = call.request().url().toString();
                    if (url.endsWith("appYDetail")) {
                        AliDeviceDataModel aliDeviceDataModel = null;
                        // The control screen opens only if aliDeviceData turns the data into a
                        // non-null model.
                        if ((aliDeviceDataModel = AliDeviceDataModel.aliDeviceData(response.body().getJSONData())) != null) {
                            SIMDataModel.initSIMData(aliDeviceDataModel);
                            Intent intent = new Intent(GroupDeviceActivity.this, DeviceControlActivity.class);
                            startActivity(intent);
                        }
                    } else if (url.endsWith(selectModel.mac)) {
                        IOTDataParse.readDeviceProperty(response.body().getJSONData());
                        Intent intent = new Intent(GroupDeviceActivity.this, DeviceControlActivity.class);
                        startActivity(intent);
                    } else {
                        // Any other 200 response comes from a move or a delete, and in both cases
                        // the item leaves this group's list.
                        deviceAdapter.dataSourceList.remove(selectModel);
                        deviceAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(GroupDeviceActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<BackDataModel> call, @NonNull Throwable t) {
            dismissLoading();
            Toast.makeText(GroupDeviceActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_device);
        initializeAppearance();
        initializeDataSource();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (selectModel != null) {
            // On return, only an online item (status 1) takes its name from the shared deviceInfo.
            if (selectModel.status == 1) {
                selectModel.setDeviceName(deviceInfo.deviceName);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initializeAppearance() {
        dialog = new FuncListDialog(this);
        deviceAdapter = new GroupDeviceAdapter(this);

        RecyclerView listView = findViewById(R.id.device_list);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        listView.setAdapter(deviceAdapter);

        deviceAdapter.listener = new GroupDeviceAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The item is stored before the branch so that both the dialog listener and the
                // callback see it.
                selectModel = deviceAdapter.dataSourceList.get(position);
                if (view.getId() == R.id.button_func) {
                    dialog.show();
                    // The listener is replaced on every click; a non-null roomId moves the device
                    // to that group, and null deletes it.
                    dialog.listener = new FuncListDialog.OnClickListener() {
                        @Override
                        public void selectRoomId(String roomId) {
                            JSONArray jsonArray = new JSONArray();
                            // Moves send the iotId and deletes send the MAC, each in a one-element
                            // array.
                            jsonArray.add(roomId != null ? selectModel.iotId : selectModel.mac);

                            Body body = new Body();
                            if (roomId != null) {
                                body.add("groupId", roomId);
                                body.add("snos", jsonArray);
                                NetworkManager.getInstance().requestApi.moveDevice(body, Body.headerObject()).enqueue(callback);
                            } else {
                                // Deletion waits for confirmation and then sends the array under
                                // "data".
                                MessageDialog confirmDialog = new MessageDialog(GroupDeviceActivity.this);
                                confirmDialog.show();
                                confirmDialog.imageView.setImageResource(R.drawable.doubt);
                                confirmDialog.textView.setText(R.string.sure_delete_device);
                                confirmDialog.listener = new MessageDialog.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        body.put("data", jsonArray);
                                        NetworkManager.getInstance().requestApi.deletedDevice(body, Body.headerObject()).enqueue(callback);
                                    }
                                };
                            }
                        }
                    };
                } else if (view.getId() == R.id.device_item) {
                    showLoading();
                    // deviceInfo is filled from the item before the request, with status 1 mapping
                    // to state true.
                    deviceInfo.state = selectModel.status == 1;
                    deviceInfo.iotId = selectModel.iotId;
                    deviceInfo.mac = selectModel.mac;
                    // deviceSource 1 marks an "ak" device fetched by iotId through deviceDetail;
                    // every other source is treated as "gw" and queried by MAC.
                    if (selectModel.deviceSource == 1) {
                        deviceInfo.mf = "ak";
                        Body body = new Body();
                        body.put("data", selectModel.iotId);
                        NetworkManager.getInstance().
                                requestApi.deviceDetail(body, Body.headerObject()).
                                enqueue(callback);
                    } else {
                        deviceInfo.mf = "gw";
                        NetworkManager.getInstance().
                                requestApi.queryProperty(selectModel.mac, Body.headerObject()).
                                enqueue(callback);
                    }
                }
            }
        };
    }

    private void initializeDataSource() {
        ArrayList<GroupModel> groupModels = (ArrayList<GroupModel>) getIntent().getSerializableExtra("groupList");
        // The group is picked by "index", which defaults to 0, and removed from the list so the
        // dialog cannot offer it as a move target.
        int position = getIntent().getIntExtra("index", 0);
        GroupModel currentGroup = groupModels.get(position);
        titleView.setTitleText(currentGroup.name);
        groupModels.remove(currentGroup);

        if (!currentGroup.roomId.isEmpty()) {
            // For a group with a non-empty roomId, the entry now at index 0 is dropped as well; a
            // group with an empty roomId keeps it.
            groupModels.remove(0);
        }

        dialog.setGroupList(groupModels);

        deviceAdapter.requestRoomDeviceQuery(1, currentGroup.roomId);
    }
}
