/*
 * Shows the first aroma channel's schedule as a swipeable list under a header with name, oil and
 * master controls. onCreateView builds the views first and then binds data, so the adapter and
 * header exist before the device callback is registered. The adapter's data is the model's
 * showTimeList, and it is pointed at the model's list again on each device report. Adding or
 * editing a slot opens SetWorkActivity. A swipe deletes the slot on the device and from the list,
 * and for gw units with version above 1 it also goes out over the IoT property channel. An
 * empty-state footer is shown while the list is empty.
 */
package com.VALREVIO.ChengHao.Device.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.Device.Adapter.TimeAdapter;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.IOTDataParse;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.Collections;

public class ControlFragment extends BaseFragment implements View.OnClickListener {
    private SwipeRecyclerView recyclerView;
    private View emptyView;
    private TimeAdapter timeAdapter;
    public HeaderView headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_control, null);
        initializeAppearance(rootView);
        initializeDataSource();
        //请求精油量
        if ("gw".equals(DeviceInfoModel.instance.mf)) {
            BtDataModel.writeGwOilReCal();
        }
        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
        timeAdapter.notifyDataSetChanged();
        // Returning from SetWorkActivity may have filled the list, so the empty footer is dropped
        // here; only the delete handler adds it back.
        if (!timeAdapter.dataSourceList.isEmpty()) {
            recyclerView.removeFooterView(emptyView);
        }
    }

    private void initializeAppearance(View rootView) {
        timeAdapter = new TimeAdapter(context);
        headerView = new HeaderView(context);
        emptyView = View.inflate(context, R.layout.view_empty_time, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = rootView.findViewById(R.id.recycler_view_time);
        emptyView.findViewById(R.id.button_add_time).setOnClickListener(this);
        headerView.findViewById(R.id.button_add_time).setOnClickListener(this);

        SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
            rightMenu.setOrientation(SwipeMenu.HORIZONTAL);

            SwipeMenuItem deleteItem = new SwipeMenuItem(context);
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            deleteItem.setText(R.string.delete);
            deleteItem.setBackgroundColor(Color.RED);
            deleteItem.setTextColor(Color.WHITE);
            rightMenu.addMenuItem(deleteItem);
        };

        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        // deleteTime runs before remove so that it acts on the slot at position; after removal
        // that index points at the next slot. The empty footer comes back once the last slot is
        // gone.
        recyclerView.setOnItemMenuClickListener((bridge, position) -> {
            bridge.closeMenu();
            timeAdapter.dataSourceList.get(position).deleteTime();
            timeAdapter.dataSourceList.remove(position);
            timeAdapter.notifyDataSetChanged();
            if (timeAdapter.dataSourceList.isEmpty()) {
                recyclerView.addFooterView(emptyView);
            }
            //发消息给iot服务 删除
            if (DeviceInfoModel.getInstance().mf.equals("gw") && Global.getInstance().version > 1) {
                IOTDataParse.writeDeviceProperty(Collections.singletonList("4"));
            }


        });

        // Tapping a slot passes it to SetWorkActivity for editing under request code 1, the same
        // code used when adding.
        recyclerView.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent(context, SetWorkActivity.class);
            intent.putExtra("time", timeAdapter.dataSourceList.get(position));
            startActivityForResult(intent, 1);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The header goes in before the footer so it stays at the top; the footer starts out
        // present and is removed once slots exist.
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(emptyView);
        recyclerView.setAdapter(timeAdapter);
    }

    private void initializeDataSource() {
        // Only aroma model 0 of the info model feeds this screen.
        AromaModel aromaModel = infoModel.getAromaModel(0);
        headerView.oilView.setAromaModel(aromaModel);
        headerView.totalControlView.setAromaModel(aromaModel);
        timeAdapter.dataSourceList = aromaModel.showTimeList;
        timeAdapter.notifyDataSetChanged();

        // On each device report model 0 is read again and the adapter is pointed at its current
        // showTimeList rather than the list bound at setup.
        bluetoothManager.setDeviceControl(data -> {
            AromaModel model = infoModel.getAromaModel(0);
            timeAdapter.dataSourceList = model.showTimeList;
            timeAdapter.notifyDataSetChanged();

            if (model.showTimeList.size() > 0) {
                recyclerView.removeFooterView(emptyView);
            }

            // On protocol 3.0, when the first slot in allTimeList has index 1, the header views
            // are bound again to aromaModel as captured at setup.
            if (infoModel.blueVersion == 3.0 && model.allTimeList.get(0).index == 1) {
                headerView.oilView.setAromaModel(aromaModel);
                headerView.totalControlView.setAromaModel(aromaModel);
            }
        });

        // Version 2.0 devices get a one-byte request that is written only after the callback above
        // is registered, so any reply reaches that handler.
        if (infoModel.blueVersion == 2.0) {
            byte[] bytes = {(byte) 0x81};
            BluetoothManager.getInstance().writeData(bytes);
        }
    }

    @Override
    public void onClick(View v) {
        // Adding is limited to 5 visible slots, and the first hidden slot in allTimeList is opened
        // for setup. If every slot is already shown, nothing opens and no message appears.
        if (v.getId() == R.id.button_add_time) {
            if (infoModel.aromaModelList.get(0).showTimeList.size() < 5) {
                for (DeviceTimeModel timeSlot : infoModel.aromaModelList.get(0).allTimeList) {
                    if (timeSlot.show == false) {
                        Intent intent = new Intent(context, SetWorkActivity.class);
                        intent.putExtra("time", timeSlot);
                        startActivityForResult(intent, 1);
                        break;
                    }
                }
            } else {
                Toast.makeText(context, R.string.moreWorking, Toast.LENGTH_LONG).show();
            }
        }
    }

}
