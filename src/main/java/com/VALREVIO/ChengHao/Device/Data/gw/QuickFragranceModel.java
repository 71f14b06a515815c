/*
 * Carries two countdown values, an on/off flag and a power level for a quick-fragrance command;
 * only power has a getter.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

public class QuickFragranceModel {
    private int remainingSeconds1;  // 剩余時間1
    private int remainingSeconds2;  // 剩余時間2
    private boolean on;              // 状态（開/關）
    private int power;          //功率 强度

    // 构造函數
    public QuickFragranceModel(int remainingSeconds1, int remainingSeconds2, boolean on, int power) {
        this.remainingSeconds1 = remainingSeconds1;
        this.remainingSeconds2 = remainingSeconds2;
        this.on = on;
        this.power = power;
    }


    // 默认构造函数
    public QuickFragranceModel() {
        this.remainingSeconds1 = 0;  // 默认剩余时间为0
        this.remainingSeconds2 = 5;  // 默认剩余时间为5
        this.on = false;// 默认状态为关闭
        this.power = 1;
    }

    public int getPower() {
        return power;
    }
}
