package cn.lanvitor.model.pojo;

/**
 * Traffic of one game session: bytes over wifi and over the mobile network, and when the session
 * started and ended (ms).
 */
public class NetUsageInfo {
    public String pkgName;
    public long wifi;
    public long gprs;
    public long startTime;
    public long endTime;

    /**
     * Starts a new session now, with no traffic counted yet.
     */
    public NetUsageInfo(String pkgName) {
        this.pkgName = pkgName;
        this.startTime = System.currentTimeMillis();
    }

    public NetUsageInfo(String pkgName, long wifi, long gprs, long startTime, long endTime) {
        this.pkgName = pkgName;
        this.wifi = wifi;
        this.gprs = gprs;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
