/*
 * Builds a row holding one EditText whose hint and input type come from the layout attributes; the
 * field is public so callers read and set its text directly.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Input row; its EditText takes android:hint and android:inputType from the XML tag. */
public class EditViewLayout extends LinearLayout {
    public EditText editText;

    public EditViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        editText.setHint(a.getText(0));
        // Falls back to plain text input when the tag sets no inputType.
        editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        // Width 0 with weight 1 lets the field take the row's free space.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
