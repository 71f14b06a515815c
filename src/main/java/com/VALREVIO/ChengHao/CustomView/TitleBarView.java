/*
 * Inflates view_title_bar into itself and routes taps to one TitleBarButtonClickListener: the left
 * button calls leftButtonClick, and both the right text and the right image call rightButtonClick.
 * The setters change the title and choose which right-side view is visible.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

/** Page title bar: back button on the left, title in the middle, optional text or image button on the right. */
public class TitleBarView extends RelativeLayout {
    private final View leftButton;
    private final TextView titleText, rightText;
    private final ImageView rightImage;
    private TitleBarButtonClickListener listener;

    public interface TitleBarButtonClickListener {
        void leftButtonClick();

        void rightButtonClick();
    }

    public TitleBarView(Context context) {
        super(context);
        inflate(context, R.layout.view_title_bar, this);
        leftButton = findViewById(R.id.title_left);
        titleText = findViewById(R.id.title_bar_text);
        rightText = findViewById(R.id.title_right_text);
        rightImage = findViewById(R.id.title_right_image);
        // setClickListener must be called before the buttons can be tapped, because these handlers
        // call listener without checking it.
        leftButton.setOnClickListener(v -> listener.leftButtonClick());
        rightText.setOnClickListener(v -> listener.rightButtonClick());
        rightImage.setOnClickListener(v -> listener.rightButtonClick());
    }

    public void setClickListener(TitleBarButtonClickListener listener) {
        this.listener = listener;
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * Showing the text hides the image, and setRightImage does the reverse, so only one right
     * button is visible at a time.
     */
    public void setRightButtonText(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(VISIBLE);
        rightImage.setVisibility(GONE);
    }

    public void setRightImage(int drawableRes) {
        rightImage.setImageResource(drawableRes);
        rightImage.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
    }

    /**
     * GONE frees the space the button took in the bar.
     */
    public void hidLeftButton() {
        leftButton.setVisibility(GONE);
    }
}
