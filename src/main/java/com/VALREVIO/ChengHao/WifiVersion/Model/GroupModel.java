package com.VALREVIO.ChengHao.WifiVersion.Model;

import java.io.Serializable;

/** A device group; roomId "" stands for all devices. */
public class GroupModel implements Serializable {
    public String roomId = "";
    public String name;
}
