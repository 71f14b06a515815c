/*
 * Holds the string constants that identify two device kinds, AK and GW: manufacturer IDs, a
 * descriptor UUID, and the service and characteristic UUIDs each kind exposes, with GW having
 * separate read and write pairs for its main and network services.
 */
package com.VALREVIO.ChengHao.Other;

public class Contract  {
    public static final String DESCRIPTOR_UUID = "";

    // Manufacturer ID
    public static final String MF_AK = "";
    public static final String MF_GW = "";

    // AK Device UUID
    public static final String AK_SERVICE_UUID = "";
    public static final String AK_CHARACTERISTIC_UUID = "";

    // GW Device UUID
    public static final String GW_SERVICE_UUID = "";
    public static final String GW_READ_CHARACTERISTIC_UUID = "";
    public static final String GW_WRITE_CHARACTERISTIC_UUID = "";
    public static final String GW_NET_SERVICE_UUID = "";
    public static final String GW_NET_READ_CHARACTERISTIC_UUID = "";
    public static final String GW_NET_WRITE_CHARACTERISTIC_UUID = "";
}
