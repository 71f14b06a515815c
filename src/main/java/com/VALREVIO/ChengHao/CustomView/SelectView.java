/*
 * Builds a row of a checkbox-style image and an optional label. The selected state of imageView is
 * the value; any tap on the row flips it, and callers read or set it through the public imageView.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Tick box with an optional label (android:text); a tap toggles imageView's selected state. */
public class SelectView extends LinearLayout {
    public ImageView imageView;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        StateListDrawable tick = new StateListDrawable();
        tick.addState(new int[]{android.R.attr.state_selected}, context.getDrawable(android.R.drawable.checkbox_on_background));
        // The empty state set matches every state, so it must come after the selected entry,
        // because a StateListDrawable uses the first match.
        tick.addState(new int[0], context.getDrawable(android.R.drawable.checkbox_off_background));
        imageView = new ImageView(context);
        imageView.setImageDrawable(tick);
        addView(imageView);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        a.recycle();
        addView(label);
        setOnClickListener(v -> imageView.setSelected(!imageView.isSelected()));
    }
}
