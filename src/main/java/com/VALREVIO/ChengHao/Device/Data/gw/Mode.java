/*
 * NONE marks that none of the other four modes is in use.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

//当前设备使用的模式：区间模式，倒计时模式，定点模式，快速飘香模式
public enum Mode {
    INTERVAL, COUNT_DOWN, TIME_TO_TIME,QUICK_FRAGRANCE, NONE
}
