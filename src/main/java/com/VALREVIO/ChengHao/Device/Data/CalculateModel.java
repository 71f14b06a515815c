/*
 * dayCalculate turns an aroma's visible, switched-on timers into an average daily spray time and,
 * from the remaining oil and fog amount, a count of days left; dutyRatio supplies the work share
 * of each timer's gear. fogCalculate rescales fogAmount from a newly measured remainder and resets
 * the baseline.
 */
package com.VALREVIO.ChengHao.Device.Data;

import java.util.List;

/**
 * 精油估算：按定时计算每天喷雾时长和剩余可用天数，以及校准雾化量
 */
public class CalculateModel {

    /**
     * workTime = 平均每天工作秒数（已开启定时，按周重复天数平均，乘以档位占空比）；雾化关闭时为 0。
     * time = 剩余精油按雾化量（每小时）还能工作的小时数；day = 按每天工作时长剩余的天数。
     * 没有消耗时 day 保持原值。
     */
    public static void dayCalculate(int aromaIndex) {
        DeviceInfoModel info = DeviceInfoModel.getInstance();
        AromaModel aroma = info.getAromaModel(aromaIndex);
        double daily = 0;
        if (aroma.totalFog) {
            for (DeviceTimeModel t : aroma.showTimeList) {
                if (t == null || !t.show || !t.timeOnOff) continue;
                int minutes = (t.hourOff * 60 + t.minuteOff) - (t.hourOn * 60 + t.minuteOn);
                // An off time at or before the on time wraps past midnight: 22:00-02:00 gives
                // -1200 + 1440 = 240 minutes, and equal times count as 24 hours.
                if (minutes <= 0) minutes += 24 * 60;
                int days = 0;
                for (char c : (t.repeat == null ? "" : t.repeat).toCharArray()) if (c == '1') days++;
                // Example: 08:00-10:00 on 3 days at a 1/3 duty gives 7200 * 1/3 * 3 / 7, about
                // 1029 seconds. A timer with no repeat days counts as one day.
                daily += minutes * 60.0 * dutyRatio(info, t) * Math.max(days, 1) / 7;
            }
        }
        aroma.workTime = (int) Math.round(daily);
        aroma.time = aroma.fogAmount > 0 ? aroma.remainder / aroma.fogAmount : 0;
        if (aroma.workTime > 0 && aroma.fogAmount > 0) {
            aroma.day = (int) (aroma.time * 3600 / aroma.workTime);
        }
    }

    private static double dutyRatio(DeviceInfoModel info, DeviceTimeModel t) {
        int work, pause;
        List<GradeModel> grades = info.gradeModelList;
        if (t.customGrade) {
            work = t.customWork;
            pause = t.customStop;
        } else if (t.grade >= 1 && t.grade <= grades.size()) {
            work = grades.get(t.grade - 1).work;
            pause = grades.get(t.grade - 1).pause;
        } else {
            // A grade outside the list counts as spraying for the whole window.
            return 1;
        }
        return work + pause > 0 ? (double) work / (work + pause) : 0;
    }

    /**
     * 校准：按实际消耗与估算消耗之比修正雾化量，新余量成为新的基准（旧值）
     */
    public static void fogCalculate(int aromaIndex, int newRemainder) {
        AromaModel aroma = DeviceInfoModel.getInstance().getAromaModel(aromaIndex);
        int used = aroma.oldOilAmount - newRemainder;
        int estimated = aroma.oldOilAmount - aroma.remainder;
        if (used > 0 && estimated > 0) {
            // Example: fogAmount 2, baseline 100, estimated remainder 60 and measured remainder 50
            // give 2 * 50 / 40 = 2.5.
            aroma.fogAmount = Math.round(aroma.fogAmount * used / estimated * 100) / 100f;
        }
        aroma.remainder = newRemainder;
        aroma.oldOilAmount = newRemainder;
    }
}
