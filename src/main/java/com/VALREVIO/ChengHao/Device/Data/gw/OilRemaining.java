/*
 * Holds oil-level readings for a device and checks the reported percentage through calRemaining,
 * which sets it to 0 on bad input.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

import android.util.Log;

import java.util.List;

//精油剩余量  Oil remainder
public class OilRemaining {
    public Integer lastRemaining;
    public List<Float> remaining;
    //24小时内的使用量
    public Integer count;
    //当前剩余百分比
    public Integer remainingPercent;
    //当前工作时间（分钟 min）
    public Integer workTime;
    //雾化速率  atomization rate
    public Integer atomization;
    //总容量（ml）
    public Integer capacity;
    //精油type 1圆形 2方形
    public int type;

    //校验参数并将剩余量四舍五入，无效时置为 0
    public void calRemaining() {
        // Any missing input, a percentage of zero or less, or a negative rate or work time sets
        // remainingPercent to 0 and returns before the final log line.
        if (remainingPercent == null || atomization == null || workTime == null) {
            Log.e("Scent", "参数为空，无法计算剩余量");
            remainingPercent = 0;
            return;
        }

        if (remainingPercent <= 0) {
            Log.e("Scent", "容量必须大于 0");
            remainingPercent = 0;
            return;
        }

        if (atomization < 0 || workTime < 0) {
            Log.e("Scent", "雾化速率和工作时间不能为负");
            remainingPercent = 0;
            return;
        }

        // For valid input, e.g. 42 with rate 3 and time 10, the value passes through as 42 and is
        // logged.
        int calculatedRemaining = Math.round(remainingPercent);
        remainingPercent = Math.max(calculatedRemaining, 0);

        Log.i("Scent", "剩余液体：" + remainingPercent + " 毫升");
    }
}
