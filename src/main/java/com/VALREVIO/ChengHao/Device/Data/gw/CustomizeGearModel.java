/*
 * Holds the custom run and pause durations in seconds, together with the lower and upper limit for
 * each. Values are only stored and returned; no method here compares runSeconds or pauseSeconds
 * with their limits, so any clamping has to happen in the caller.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 自定义档位设置，工作和停止时间长度
 */
public class CustomizeGearModel {
    private int runSeconds;
    private int pauseSeconds;
    //运行时长的最小值
    private int minRunSeconds;
    //运行时长的最大值
    private int maxRunSeconds;
    //停止时长的最小值
    private int minPauseSeconds;
    //停止时长的最大值
    private int maxPauseSeconds;


    /**
     * Arguments are stored in the order given; passing a min and max swapped is not detected.
     */
    public CustomizeGearModel(int runSeconds, int pauseSeconds, int minRunSeconds, int maxRunSeconds, int minPauseSeconds, int maxPauseSeconds) {
        this.runSeconds = runSeconds;
        this.pauseSeconds = pauseSeconds;
        this.minRunSeconds = minRunSeconds;
        this.maxRunSeconds = maxRunSeconds;
        this.minPauseSeconds = minPauseSeconds;
        this.maxPauseSeconds = maxPauseSeconds;
    }

    /**
     * The default gear runs 3 seconds and pauses 10, with run allowed from 0 to 900 seconds and
     * pause from 5 to 800 seconds.
     */
    public CustomizeGearModel() {
        this.runSeconds = 3;
        this.pauseSeconds = 10;
        this.minRunSeconds = 0;
        this.maxRunSeconds = 900;
        this.minPauseSeconds = 5;
        this.maxPauseSeconds = 800;
    }

    public int getRunSeconds() {
        return runSeconds;
    }

    public void setRunSeconds(int runSeconds) {
        this.runSeconds = runSeconds;
    }

    public int getPauseSeconds() {
        return pauseSeconds;
    }

    public void setPauseSeconds(int pauseSeconds) {
        this.pauseSeconds = pauseSeconds;
    }

    public int getMinRunSeconds() {
        return minRunSeconds;
    }

    public void setMinRunSeconds(int minRunSeconds) {
        this.minRunSeconds = minRunSeconds;
    }

    public int getMaxRunSeconds() {
        return maxRunSeconds;
    }

    public void setMaxRunSeconds(int maxRunSeconds) {
        this.maxRunSeconds = maxRunSeconds;
    }

    public int getMinPauseSeconds() {
        return minPauseSeconds;
    }

    public void setMinPauseSeconds(int minPauseSeconds) {
        this.minPauseSeconds = minPauseSeconds;
    }

    public int getMaxPauseSeconds() {
        return maxPauseSeconds;
    }

    public void setMaxPauseSeconds(int maxPauseSeconds) {
        this.maxPauseSeconds = maxPauseSeconds;
    }
}
