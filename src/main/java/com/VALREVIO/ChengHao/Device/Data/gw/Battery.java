/*
 * Holds a device's battery data as three values: whether a battery is supported, a status code and
 * a percentage. The fields are public and also have getters and setters, and DevicePropertyLocal
 * keeps one instance of it.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 设备电池信息
 */
public class Battery {
    public boolean supportBattery;
    public int batteryStatus;
    public int batteryPercent;

    public Battery(boolean supportBattery, int batteryStatus, int batteryPercent) {
        this.supportBattery = supportBattery;
        this.batteryStatus = batteryStatus;
        this.batteryPercent = batteryPercent;
    }

    /**
     * Default state: no battery support, with status and percent both zero.
     */
    public Battery() {
        this.supportBattery = false;
        this.batteryStatus = 0;
        this.batteryPercent = 0;
    }

    public boolean isSupportBattery() {
        return supportBattery;
    }

    public void setSupportBattery(boolean supportBattery) {
        this.supportBattery = supportBattery;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }
}
