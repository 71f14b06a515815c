/*
 * Shows the user's device groups in a swipeable list and lets the user open, rename, delete or
 * create a group, or start adding a device. Every group request (list, create, rename, delete) is
 * enqueued with the adapter's own callback field, so the adapter handles each response. The list
 * request is sent on each onResume whenever requestApi exists, after onCreate has built the
 * adapter. Adding a device depends on the location check with request code 200, and
 * onRequestPermissionsResult opens the same screen once that permission is granted.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.PersonalActivity;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.GroupAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.EditGroupDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initializeAppearance. Its dataSourceList backs the rows and its callback receives
     * every group response, so it must exist before onResume uses it.
     */
    private GroupAdapter groupAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        
        initializeAppearance();
        initializeDataSource();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while requestApi is still null. Otherwise the group list is fetched again each
        // time this screen comes back to the front, so changes made on other screens appear.
        if (NetworkManager.getInstance().requestApi != null){
            NetworkManager.getInstance().requestApi.deviceGroup(new JSONObject(), Body.headerObject()).enqueue(groupAdapter.callback);
        }
    }
    
    //外观初始化
    private void initializeAppearance() {
        groupAdapter = new GroupAdapter(this);
        
        final SwipeRecyclerView recyclerView = findViewById(R.id.recyclerView_group);
        // Every row gets the same right-hand menu of two square buttons. Index 0 is the edit item
        // and index 1 is the delete item, and the menu click listener tells them apart by
        // menuBridge.getPosition().
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                rightMenu.setOrientation(SwipeMenu.HORIZONTAL);               //设置方向,有水平和垂直两种方式
                float density = getResources().getDisplayMetrics().density;
                for (int i = 0; i < 2; i++){
                    SwipeMenuItem menuItem = new SwipeMenuItem(HomeActivity.this);
                    menuItem.setBackground(i == 0 ? R.drawable.edit_group : R.drawable.group_delete);
                    // Converts 44dp to pixels. At density 2.0 that is 88 px, used for both width
                    // and height.
                    int width = (int)(44 * density);
                    menuItem.setWidth(width);
                    menuItem.setHeight(width);
                    rightMenu.addMenuItem(menuItem);
                }
            }
        };
        
        // These setters run before setAdapter below, because the library rejects them with
        // IllegalStateException once an adapter is set. The catch only logs the exception, so the
        // rest of setup still runs.
        try {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            recyclerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int adapterPosition) {
                    Intent intent = new Intent(HomeActivity.this, GroupDeviceActivity.class);
                    // Passes the whole group list plus the tapped index, so GroupDeviceActivity
                    // receives every group and not just the tapped one.
                    intent.putExtra("groupList", groupAdapter.dataSourceList);
                    intent.putExtra("index", adapterPosition);
                    startActivity(intent);
                }
            });
            recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                    // Closes the swipe menu first, so the row slides back before a dialog opens.
                    menuBridge.closeMenu();
                    final GroupModel groupModel = groupAdapter.dataSourceList.get(position);
                    // The chosen group's roomId is stored on the adapter for both edit and delete,
                    // before either request is sent.
                    groupAdapter.groupId = groupModel.roomId;
                    // Position 1 is the delete item, added second in onCreateMenu. Any other
                    // position is handled as edit.
                    if (menuBridge.getPosition() == 1){
                        final MessageDialog dialog = new MessageDialog(HomeActivity.this);
                        dialog.show();
                        dialog.imageView.setImageResource(R.drawable.doubt);
                        dialog.textView.setText(R.string.delete_doubt);
                        dialog.listener = new MessageDialog.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                Body body = new Body();
                                body.put("data", groupModel.roomId);
                                NetworkManager.getInstance().requestApi.deletedGroup(body, Body.headerObject()).enqueue(groupAdapter.callback);
                            }
                        };
                    }
                    else {
                        final EditGroupDialog dialog = new EditGroupDialog(HomeActivity.this);
                        dialog.show();
                        dialog.titleText.setText(R.string.edit_name);
                        dialog.editText.setText(groupModel.name);
                        dialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The typed name is kept in groupAdapter.groupName, next to the
                                // groupId set above, before the rename request is queued.
                                groupAdapter.groupName = dialog.editText.getText().toString();
                                Body body = new Body();
                                body.add("name", groupAdapter.groupName);
                                body.add("id", groupModel.roomId);
                                NetworkManager.getInstance().requestApi.editGroup(body, Body.headerObject()).enqueue(groupAdapter.callback);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
        catch (IllegalStateException e){
            e.printStackTrace();
        }
        
        // Turns off swiping for row 0, so the first group never shows the edit or delete menu.
        recyclerView.setSwipeItemMenuEnabled(0, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(groupAdapter);
        
        findViewById(R.id.button_add_group).setOnClickListener(this);
        findViewById(R.id.button_add_device).setOnClickListener(this);
    }
    
    //数据源初始化
    private void initializeDataSource() {
        titleView.setTitleText(R.string.home);
        titleView.setRightButtonText(R.string.my);
        showLoading();
    }
    
    
    @Override
    public void rightButtonClick() {
        Intent intent = new Intent(this, PersonalActivity.class);
        startActivity(intent);
    }
    
    
    @Override
    public void leftButtonClick() {
        // Starts StartActivity on top of this screen without finishing it.
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // Add-group reuses EditGroupDialog with its text field left as created. The confirm button
        // sends only the name, and the adapter callback handles the reply.
        if (v.getId() == R.id.button_add_group){
            final EditGroupDialog dialog = new EditGroupDialog(this);
            dialog.show();
            dialog.titleText.setText(R.string.add_group);
            dialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Body body = new Body();
                    body.add("name", dialog.editText.getText().toString());
                    NetworkManager.getInstance().requestApi.createGroup(body, Body.headerObject()).enqueue(groupAdapter.callback);
                    dialog.dismiss();
                }
            });
        }
        else if (v.getId() == R.id.button_add_device && Permissions.locationPermissions(200)){
            // When Global's version is 2, the user goes straight to the Bluetooth scan in
            // WifiDeviceActivity. Any other value opens AddWayActivity.
            Intent intent = new Intent(this, Global.getInstance().version == 2 ? WifiDeviceActivity.class : AddWayActivity.class);
            startActivity(intent);
        }
    }
    
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. If it is granted for request 200, the same
        // version-based choice as in onClick opens the add-device screen.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent(this, Global.getInstance().version == 2 ? WifiDeviceActivity.class : AddWayActivity.class);
            startActivity(intent);
        }
    }
}
