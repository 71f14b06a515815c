/*
 * Shows the groups by name. On a tap it closes itself and hands the listener either that row's
 * roomId or, from the delete button, null. setGroupList must be called before the first show(),
 * because onCreate builds the rows at that point. The listener must be set before any tap.
 */
package com.VALREVIO.ChengHao.WifiVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;

import java.util.ArrayList;
import java.util.List;

/** Device menu: pick a group to move to (its roomId) or delete (null). */
public class FuncListDialog extends AlertDialog {
    private List<GroupModel> groupList = new ArrayList<>();
    public FuncListDialog.OnClickListener listener;

    public FuncListDialog(Context context) {
        super(context);
    }

    public void setGroupList(List<GroupModel> groupList) {
        // The list is kept by reference; with the default empty list the dialog shows only the
        // delete button.
        this.groupList = groupList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_func_list);
        List<String> names = new ArrayList<>();
        for (GroupModel group : groupList) {
            names.add(group.name);
        }
        ListView listView = findViewById(R.id.func_group_list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // position indexes groupList directly, because the rows were built from it in the same
        // order.
        listView.setOnItemClickListener((parent, view, position, id) -> select(groupList.get(position).roomId));
        findViewById(R.id.func_delete).setOnClickListener(v -> select(null));
    }

    private void select(String roomId) {
        dismiss();
        listener.selectRoomId(roomId);
    }

    public interface OnClickListener {
        void selectRoomId(String roomId);
    }
}
