package cn.lanvitor.lib.network;

/**
 * The kind of the active connection. The ordinal is sent between processes, so the order of the
 * constants is fixed.
 */
public enum NetworkState {

    UNAVAILABLE("unavailable", -1),
    WIFI("wifi", 1),
    NET_2G("2g", 2),
    NET_2G_WAP("2g_wap", 2),
    NET_3G("3g", 3),
    NET_4G("4g", 4);

    private final String typeName;
    private final int typeCode;

    NetworkState(String typeName, int typeCode) {
        this.typeName = typeName;
        this.typeCode = typeCode;
    }

    /** The name sent to the server and in statistics, e.g. "wifi" or "3g". */
    public String getTypeName() {
        return typeName;
    }

    /** -1 without a connection, 1 for Wi-Fi, else the mobile generation (2, 3, 4). */
    public int getTypeCode() {
        return typeCode;
    }

    public boolean isConnected() {
        return this != UNAVAILABLE;
    }

    public boolean isWifi() {
        return this == WIFI;
    }

}
