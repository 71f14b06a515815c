/*
 * Lists the level modes: fixed gear, custom gear, or none.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

public enum LevelMode {
    FixedGear, CustomizeGear, None
}
