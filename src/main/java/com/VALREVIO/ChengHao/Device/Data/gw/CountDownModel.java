/*
 * Holds the countdown settings as remaining hours, remaining minutes and a power value, read and
 * written only through plain getters and setters.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 倒数计时模式的属性
 */
public class CountDownModel {
    private int remainingHour;
    private int remainingMinute;
    private int power;

    public CountDownModel(int remainingHour, int remainingMinute, int power) {
        this.remainingHour = remainingHour;
        this.remainingMinute = remainingMinute;
        this.power = power;
    }

    /**
     * Defaults to zero hours and zero minutes remaining with power 1; the setters store any value
     * without range checks.
     */
    public CountDownModel() {
        this.remainingHour = 0;
        this.remainingMinute = 0;
        this.power = 1;
    }

    public int getRemainingHour() {
        return remainingHour;
    }

    public void setRemainingHour(int remainingHour) {
        this.remainingHour = remainingHour;
    }

    public int getRemainingMinute() {
        return remainingMinute;
    }

    public void setRemainingMinute(int remainingMinute) {
        this.remainingMinute = remainingMinute;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
