/*
 * Shows the dialog_message layout; callers fill imageView and textView and may set listener, and
 * the single button dismisses the dialog before calling listener.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

/** Notice or confirmation dialog: icon, text and one button that closes it and calls listener. */
public class MessageDialog extends AlertDialog {
    public ImageView imageView;
    public TextView textView;
    public MessageDialog.OnClickListener listener;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are looked up here, so imageView and textView stay null until the dialog is
        // first shown.
        setContentView(R.layout.dialog_message);
        imageView = findViewById(R.id.message_image);
        textView = findViewById(R.id.message_text);
        findViewById(R.id.message_button).setOnClickListener(v -> {
            // Dismissing first means anything the listener opens appears after this dialog has
            // closed.
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public interface OnClickListener {
        void onClick(View v);
    }
}
