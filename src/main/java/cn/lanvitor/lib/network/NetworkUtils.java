/*
 * Maps the active connection to a NetworkState. getNetworkState asks the ConnectivityManager on
 * every call and caches nothing, and the other methods derive their answers from that state. The
 * context set by init is preferred. Before init it falls back to the application instance, and
 * with neither it reports UNAVAILABLE.
 */
package cn.lanvitor.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.lanvitor.app.NineGameClientApplication;

/**
 * Reads the state of the active network connection.
 */
public final class NetworkUtils {

    private static final NetworkUtils INSTANCE = new NetworkUtils();

    /**
     * Stays null until init runs, so getNetworkState must cope with it missing rather than rely on
     * start-up order.
     */
    private static Context context;

    private NetworkUtils() {
    }

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context; called once at start-up. */
    public static void init() {
        context = NineGameClientApplication.getInstance();
    }

    /** The state of the active connection now. */
    public static NetworkState getNetworkState() {
        Context ctx = context != null ? context : NineGameClientApplication.getInstance();
        ConnectivityManager cm = ctx == null ? null
                : (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.UNAVAILABLE;
        }
        // Any connected type other than mobile is reported as WIFI, so an Ethernet or Bluetooth
        // connection also comes back as "wifi".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkState.WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                // On 2G the APN text from getExtraInfo separates plain from WAP access. For
                // example, "CMWAP" lowers to "cmwap", contains "wap" and gives NET_2G_WAP, while a
                // null extra gives NET_2G.
                String apn = info.getExtraInfo();
                return apn != null && apn.toLowerCase().contains("wap") ? NetworkState.NET_2G_WAP : NetworkState.NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkState.NET_4G;
            // Every other mobile subtype, including unknown or newer ones, is reported as NET_3G
            // rather than UNAVAILABLE.
            default:
                return NetworkState.NET_3G;
        }
    }

    public static boolean isNetworkAvailable() {
        return getNetworkState() != NetworkState.UNAVAILABLE;
    }

    /** The type name of the active connection, as sent to the server. */
    public String getNetworkType() {
        return getNetworkState().getTypeName();
    }

    /** Whether the active connection is a mobile (2G/3G/4G) one. */
    public boolean isMobileNetwork() {
        NetworkState state = getNetworkState();
        // Both 2G variants, NET_3G and NET_4G count as mobile here.
        return state != NetworkState.UNAVAILABLE && state != NetworkState.WIFI;
    }

}
