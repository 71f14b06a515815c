/*
 * Shows a three-step progress screen with two spinning rings and a seconds counter. onCreateView
 * inflates the layout, gathers the three step icons and labels into parallel lists, marks the
 * first step as current and starts a one-second Timer. Each tick runs on the UI thread to raise
 * the counter, show it and pass it to the callback set by startTime. setSteps moves the highlight,
 * and startTime must come after onCreateView because it writes to the seconds label found there.
 * The timer is cancelled when the fragment is destroyed.
 */
package com.VALREVIO.ChengHao.WifiVersion.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Next3Fragment extends BaseFragment {
    /**
     * Parallel to textViewList: entry i of each list belongs to step i, and setSteps relies on
     * both holding three entries in the same order.
     */
    private final List<ImageView> imageViewList = new ArrayList<>();
    private final List<TextView> textViewList = new ArrayList<>();
    private TextView secondsText;
    private Timer timer;
    private int seconds;

    public interface TimeCallback {
        void timeCallback(int time);
    }

    private TimeCallback timeCallback;

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device3, null);
        initializeAppearance(view);
        setSteps(0);
        // A view made again for the same fragment replaces the last view's timer.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Fires at once and then every 1000 ms on the Timer's own thread, so the work is posted to
        // the UI thread, where views may be changed; the cast requires context to be an Activity.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Counting runs from the first tick whether or not startTime has been
                        // called, and the callback gets the same count the label shows.
                        seconds += 1;
                        secondsText.setText(seconds + "s");
                        if (timeCallback != null) timeCallback.timeCallback(seconds);
                    }
                });
            }
        }, 0, 1000);
        return view;
    }

    private void initializeAppearance(View view) {
        // A view made again for the same fragment replaces the last view's entries.
        imageViewList.clear();
        textViewList.clear();
        imageViewList.add(view.findViewById(R.id.image_view1));
        imageViewList.add(view.findViewById(R.id.image_view2));
        imageViewList.add(view.findViewById(R.id.image_view3));

        textViewList.add(view.findViewById(R.id.text_view1));
        textViewList.add(view.findViewById(R.id.text_view2));
        textViewList.add(view.findViewById(R.id.text_view3));

        Animation innerAnimation = AnimationUtils.loadAnimation(context, R.anim.inner_rotat);
        innerAnimation.setInterpolator(new LinearInterpolator());
        view.findViewById(R.id.image_view_inner).startAnimation(innerAnimation);

        Animation outerAnimation = AnimationUtils.loadAnimation(context, R.anim.outer_roat);
        outerAnimation.setInterpolator(new LinearInterpolator());
        view.findViewById(R.id.image_view_outer).startAnimation(outerAnimation);

        secondsText = view.findViewById(R.id.text_seconds);
    }

    /**
     * The step at index spins with the in-progress icon, steps before it show complete in the main
     * colour and steps after it show waiting. For index 1, step 0 is complete, step 1 spins and
     * step 2 waits. An index of 3 or more marks every step complete; a negative one marks every
     * step waiting.
     */
    public void setSteps(int index) {
        for (int i = 0; i < imageViewList.size(); i++) {
            if (i == index) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.inner_rotat);
                animation.setInterpolator(new LinearInterpolator());
                imageViewList.get(i).setImageResource(R.drawable.orgoing);
                imageViewList.get(i).startAnimation(animation);

                textViewList.get(i).setTextColor(ContextCompat.getColor(context, R.color.text_black));
            } else if (i < index) {
                // Stops any spin left over from when this step was current.
                imageViewList.get(i).clearAnimation();
                imageViewList.get(i).setImageResource(R.drawable.complete);

                textViewList.get(i).setTextColor(ContextCompat.getColor(context, R.color.main_color));
            } else {
                imageViewList.get(i).clearAnimation();
                imageViewList.get(i).setImageResource(R.drawable.waiting);

                textViewList.get(i).setTextColor(ContextCompat.getColor(context, R.color.text_black));
            }
        }
    }

    /**
     * Restarts counting from zero; the label shows 1s at once, and the next tick sets seconds to
     * 1, matching it.
     */
    public void startTime(TimeCallback timeCallback) {
        this.timeCallback = timeCallback;
        seconds = 0;
        secondsText.setText("1s");
    }
}
