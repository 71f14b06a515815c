package com.VALREVIO.ChengHao.WifiVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

/** Dialog with a title and a name field; the caller sets the button_confirm listener. */
public class EditGroupDialog extends AlertDialog {
    public TextView titleText;
    public EditText editText;

    public EditGroupDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_edit_group);
        titleText = findViewById(R.id.edit_group_title);
        editText = findViewById(R.id.edit_group_name);
    }
}
