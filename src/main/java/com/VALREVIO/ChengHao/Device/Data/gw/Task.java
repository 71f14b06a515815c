/*
 * Holds one interval-mode task in mutable fields: an enabled flag, seven day flags, start and end
 * hour and minute, a spray value and a power value. It only stores these values. Nothing here
 * checks hour or minute ranges or the length of the day array.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

import java.util.Arrays;

/**
 * 间隔模式的一个定时任务（7 字节：配置、开始时分、结束时分、喷雾、档位）
 */
public class Task {
    private boolean enabled;
    private Boolean[] days;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int spray;
    private int power;

    public Task() {
        // A new task is disabled, has all seven days off, has spray 1, and has zero times and
        // power.
        days = new Boolean[7];
        Arrays.fill(days, false);
        spray = 1;
    }

    public Task(boolean enabled, Boolean[] days, int startHour, int startMinute, int endHour, int endMinute, int spray, int power) {
        this.enabled = enabled;
        // The days array is kept as passed, and getDays returns that same array, so changes made
        // through it reach the task.
        this.days = days;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.spray = spray;
        this.power = power;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean[] getDays() {
        return days;
    }

    public void setDays(Boolean[] days) {
        this.days = days;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getSpray() {
        return spray;
    }

    public void setSpray(int spray) {
        this.spray = spray;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
