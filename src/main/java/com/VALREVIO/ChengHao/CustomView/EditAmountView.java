/*
 * Lays out an EditText and a unit label side by side and enforces the value rules in a
 * TextWatcher, which rewrites the text after each edit. maxValueLimit sets the cap, pointLimit
 * switches on decimal input with at most two places, and setEditState locks or unlocks the field.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Numeric amount field followed by its unit (android:text); caps the value and, after pointLimit, allows 2 decimals. */
public class EditAmountView extends LinearLayout {
    private final EditText editText;
    /**
     * Effectively no cap until maxValueLimit is called.
     */
    private int max = Integer.MAX_VALUE;
    private boolean point;

    public EditAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int dot = text.indexOf('.');
                // Example: "12.345" has its dot at 2 and length 6, so everything from index 5 is
                // cut, leaving "12.34". Changing s calls afterTextChanged again, so the shortened
                // text then meets the cap check.
                if (point && dot >= 0 && text.length() - dot > 3) {
                    s.delete(dot + 3, s.length());
                } else if (!text.isEmpty() && !text.equals(".") && Double.parseDouble(text) > max) {
                    s.replace(0, s.length(), String.valueOf(max));
                }
            }
        });
        addView(editText);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView unit = new TextView(context);
        unit.setText(a.getText(0));
        a.recycle();
        addView(unit);
    }

    public void setAmount(String amount) {
        editText.setText(amount);
    }

    public String getAmount() {
        return editText.getText().toString();
    }

    public void maxValueLimit(int max) {
        this.max = max;
    }

    public void pointLimit() {
        point = true;
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void setEditState(boolean editable) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
    }
}
