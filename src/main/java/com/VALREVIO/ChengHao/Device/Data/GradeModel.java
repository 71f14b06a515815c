/*
 * Plain holder for one fixed grade's work and pause durations.
 */
package com.VALREVIO.ChengHao.Device.Data;

/**
 * 固定档位：工作和暂停时长（秒）
 */
public class GradeModel {
    public int work;
    public int pause;
}
