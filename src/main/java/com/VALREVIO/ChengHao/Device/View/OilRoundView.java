/*
 * Round oil gauge that fills a bar, shows a percentage, and switches colours and wave image when
 * the level is low. setOilAmount takes the fill fraction from one of three sources. These are the
 * gw Bluetooth oil reading in DevicePropertyLocal, the channel's remainder over total, or the
 * battery level on round-battery devices. Each branch then applies the same height, text, image
 * and colour update.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class OilRoundView extends RelativeLayout {
    private final TextView textView;
    private final ImageView imageView;
    private final View amountView;

    public OilRoundView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.view_oil_round, this);

        textView = findViewById(R.id.text_percent);
        imageView = findViewById(R.id.image_waves);
        amountView = findViewById(R.id.view_amount);
    }

    /**
     * When no branch applies, e.g. a non-gw device with total 0 and no battery, the view keeps its
     * previous state.
     */
    public void setOilAmount(AromaModel aroma) {
        float progress;
        DeviceInfoModel infoModel = DeviceInfoModel.getInstance();
        // 计算进度
        if ("gw".equals(infoModel.mf) && Global.getInstance().version <= 1) {
            // gw蓝牙模式
            if (aroma.total <= 0 && !infoModel.battery) {
                // Used for gw in Bluetooth mode when total is not set and there is no battery. The
                // first value of remaining is taken as a fraction from 0 to 1, so 0.5 gives half
                // height and 50%. If that data is missing, the view is left unchanged.
                if (DevicePropertyLocal.getInstance() != null && DevicePropertyLocal.getInstance().getOil() != null && DevicePropertyLocal.getInstance().getOil().remaining != null) {
                    progress = DevicePropertyLocal.getInstance().getOil().remaining.get(0);
                    // 更新 UI 组件
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    ViewGroup.LayoutParams viewLayoutParams = amountView.getLayoutParams();
                    // Fill height scales the gauge's layout-param height, e.g. 300 px at 0.5 gives
                    // 150 px.
                    viewLayoutParams.height = (int) (layoutParams.height * progress);
                    amountView.setLayoutParams(viewLayoutParams);

                    // The cast truncates, so 0.159 shows 15%.
                    int percent = (int) (progress * 100);
                    textView.setText(percent + "%");
                    // 额外的条件检查
                    imageView.setScaleType(progress > 0.84 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_END);
                    imageView.setImageResource(percent > 10 ? R.drawable.oil_waves : R.drawable.oil_waves_red);
                    amountView.setBackgroundColor(percent > 10 ? Color.argb(255, 58, 75, 115) : Color.argb(255, 255, 96, 87));
                    setBackgroundColor(percent > 10 ? Color.argb(127, 58, 75, 115) : Color.argb(255, 228, 219, 214));
                }
            } else {
                // 如果总量有效，则计算剩余百分比

                progress = (float) aroma.remainder / aroma.total;
                // The ratio is capped at 1 when remainder reaches or exceeds total, so 250 of 200
                // shows 100%. A round battery overrides it with batteryAmount/100, so 73 gives
                // 0.73.
                if (aroma.remainder >= aroma.total) {
                    progress = 1.0f;
                }
                if (infoModel.battery && infoModel.roundBattery) {
                    progress = DeviceInfoModel.getInstance().batteryAmount / 100.0f;
                }

                // 更新 UI 组件
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                ViewGroup.LayoutParams viewLayoutParams = amountView.getLayoutParams();
                viewLayoutParams.height = (int) (layoutParams.height * progress);
                amountView.setLayoutParams(viewLayoutParams);

                int percent = (int) (progress * 100);
                textView.setText(percent + "%");
                // 额外的条件检查
                imageView.setScaleType(progress > 0.84 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_END);
                imageView.setImageResource(percent > 10 ? R.drawable.oil_waves : R.drawable.oil_waves_red);
                amountView.setBackgroundColor(percent > 10 ? Color.argb(255, 58, 75, 115) : Color.argb(255, 255, 96, 87));
                setBackgroundColor(percent > 10 ? Color.argb(127, 58, 75, 115) : Color.argb(255, 228, 219, 214));
            }
        } else {
            // 使用设备的剩余量来计算进度
            if (aroma.total > 0 || infoModel.battery) {
                // Outside gw Bluetooth mode the same calculation runs when a total exists or the
                // device has a battery.
                progress = (float) aroma.remainder / aroma.total;
                if (aroma.remainder >= aroma.total) {
                    progress = 1.0f;
                }
                if (infoModel.battery && infoModel.roundBattery) {
                    progress = DeviceInfoModel.getInstance().batteryAmount / 100.0f;
                }

                // 更新 UI 组件
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                ViewGroup.LayoutParams viewLayoutParams = amountView.getLayoutParams();
                viewLayoutParams.height = (int) (layoutParams.height * progress);
                amountView.setLayoutParams(viewLayoutParams);

                int percent = (int) (progress * 100);
                textView.setText(percent + "%");
                // 额外的条件检查
                imageView.setScaleType(progress > 0.84 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_END);
                imageView.setImageResource(percent > 10 ? R.drawable.oil_waves : R.drawable.oil_waves_red);
                amountView.setBackgroundColor(percent > 10 ? Color.argb(255, 58, 75, 115) : Color.argb(255, 255, 96, 87));
                setBackgroundColor(percent > 10 ? Color.argb(127, 58, 75, 115) : Color.argb(255, 228, 219, 214));
            }
        }
    }
}
