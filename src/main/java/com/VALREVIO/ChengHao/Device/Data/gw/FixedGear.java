/*
 * Wraps one unchanging gear value; the no-argument constructor uses gear 1.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

/**
 * 手动档位模式的属性
 */
public class FixedGear {
    private final int gear;

    public FixedGear(int gear) {
        this.gear = gear;
    }

    public FixedGear() {
        this(1);
    }

    public int getGear() {
        return gear;
    }
}
