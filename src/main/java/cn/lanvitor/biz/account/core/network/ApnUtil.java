/*
 * Classifies the device's active connection into carrier access-point kinds and reads the proxy
 * those access points use, so HTTP code can decide whether to go through a proxy. getNetworkType
 * is the core: it maps the active NetworkInfo to one of the private int codes, and getApnType,
 * isProxyNeeded and getProxyHttpHost all build on it. Proxy details come from the preferred-APN
 * row of the telephony content provider below API 17, and from the android.net.Proxy defaults from
 * API 17 on. Nothing is shared between calls beyond the constant URI.
 */
package cn.lanvitor.biz.account.core.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.module.debug.Logger;

import org.apache.http.HttpHost;

public class ApnUtil {
	public static final String CMWAP = "cmwap";
	public static final String CMNET = "cmnet";
	public static final String WAP_3G = "3gwap";
	public static final String NET_3G = "3gnet";
	public static final String UNIWAP = "uniwap";
	public static final String UNINET = "uninet";
	public static final String NONE = "none";

	/**
	 * Each code is a distinct power of two, but the class only compares them with ==, never as a
	 * bitmask.
	 */
	private static final int CMNET_VALUE = 4;
	private static final int CMWAP_VALUE = 1;
	private static final int WAP_3G_VALUE = 1024;
	private static final int NET_3G_VALUE = 2048;
	private static final int UNIWAP_VALUE = 16;
	private static final int UNINET_VALUE = 8;
	private static final int WIFI_VALUE = 2;
	private static final int NONE_VALUE = 128;
	private static final int WAP_VALUE = 64;
	private static final int NET_VALUE = 32;
	private static final int CTWAP_VALUE = 512;
	public static final String CTWAP = "ctwap";
	private static final int CTNET_VALUE = 256;
	public static final String CTNET = "ctnet";
	
	/**
	 * Preferred-APN row of the telephony carriers provider; getApnName, getProxyHost and
	 * getProxyPort read it only below API 17.
	 */
	private static Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * Turns the getNetworkType code into a name; e.g. extra info "CMWAP:GSM" gives code 1 and
	 * returns "cmwap", while wifi returns "wifi".
	 */
	public static String getApnType(Context context) {
		String extraInfo = null;
		{
			int type = getNetworkType(context);
			if (type==WIFI_VALUE) {
				extraInfo = "wifi";
			}else if (type==CMWAP_VALUE) {
				extraInfo = CMWAP;
			}else if (type==CMNET_VALUE) {
				extraInfo = CMNET;
			}else if (type==UNIWAP_VALUE) {
				extraInfo = UNIWAP;
			}else if (type==UNINET_VALUE) {
				extraInfo = UNINET;
			}else if (type==WAP_VALUE) {
				extraInfo = "wap";
			}else if (type==NET_VALUE) {
				extraInfo = "net";
			}else if (type==CTWAP_VALUE) {
				extraInfo = CTWAP;
			}else if (type==CTNET_VALUE) {
				extraInfo = CTNET;
			}else if (type==WAP_3G_VALUE) {
				extraInfo = WAP_3G;
			}else if (type==NET_3G_VALUE) {
				extraInfo = NET_3G;
			}else {
				extraInfo = getApnName(context);
				if (extraInfo == null || extraInfo.length() <= 0) {
					extraInfo = "none";			
				}
			}
		}
		return extraInfo;
	}

	/**
	 * 用于获取当前的接入点信息，接入点用来连接上网的网关。使用的是ContentProvider<br />
	 * 
	 * @param context
	 *            上下文
	 * @return 返回接入点名称，如果为空则接入点未获得；API 16以上返回null<br />
	 */
	public static String getApnName(Context context) {
		String apnName = null;
		
		if(Build.VERSION.SDK_INT>16)
			return apnName;
		
		ContentResolver resolver = context.getContentResolver();
		// 查询首选接入点信息
		Cursor cursor = resolver.query(apnUri, null, null, null, null);
		if (cursor != null) {
			// Only the first row is read; an empty cursor leaves the name null.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				apnName = cursor.getString(cursor.getColumnIndex("apn"));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return apnName;
	}
	
	/**
	 * Returns null when the provider query yields no cursor or no rows.
	 */
	public static String getProxyHost(Context context) {
		String host = null;
		if(Build.VERSION.SDK_INT < 17){
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(apnUri, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					host = cursor.getString(cursor.getColumnIndex("proxy"));
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}else{
			// From API 17 the provider is not queried; the system default proxy host is used
			// instead.
			host = Proxy.getDefaultHost();
		}
		return host;
	}

	public static int getProxyPort(Context context) {
		// -1 stays the result when, below API 17, the provider returns no row.
		int port = -1;
		if(Build.VERSION.SDK_INT < 17){
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(apnUri, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					port = cursor.getInt(cursor.getColumnIndex("port"));
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}else{
			port = Proxy.getDefaultPort();
		}
		return port;
	}

	/**
	 * Wifi is decided by getNetworkType, so an APN whose extra info starts with "internet" is also
	 * treated as needing no proxy.
	 */
	public static boolean isProxyNeeded(Context context) {
		//wifi环境下不使用代理，非wifi环境下检测是否配置了代理服务器
		return getNetworkType(context) == WIFI_VALUE ? false : hasProxy(context);
	}
	/**
	 * 获取代理服务器信息(cmwap)
	 * 
	 * @param context
	 *            上下文
	 * @return true代表需要代理服务器否则反之
	 */
	public static boolean hasProxy(Context context) {
		// Any non-empty host counts, whatever port getProxyPort would report.
		String proxyhost = getProxyHost(context);
		if (proxyhost != null && proxyhost.length() > 0) {
			AccountLogger.debug("APNUtil", "hasProxy",
					"当前网络接入点需要代理:" + proxyhost);
			return true;
		}
		return false;
	}

	/**
	 * Returns one of the private codes: 128 when there is no active network or it reports no extra
	 * info, 2 for wifi, otherwise the code of the first matching prefix of the lower-cased APN
	 * extra info.
	 */
	public static int getNetworkType(Context context){
		try {
			
			ConnectivityManager mConnectivityMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivityMgr.getActiveNetworkInfo();
			
		if(info==null)
			return NONE_VALUE;
			
		
		if (info.getTypeName().toUpperCase().equals("WIFI")) {
			//wifi环境
			return WIFI_VALUE;
		}else
		{
			String extraInfo = info.getExtraInfo();
			
			if(extraInfo==null){
				return NONE_VALUE;
			}else{
				// Lower-casing lets "CMNET" and "cmnet" match the same prefix.
				extraInfo = extraInfo.toLowerCase();
				Log.d("APNUtil", "extraInfo:" + extraInfo);
				
				if(extraInfo.startsWith(CMWAP))
					return CMWAP_VALUE;
				else if(extraInfo.startsWith(CMNET)||extraInfo.startsWith("epc.tmobile.com"))
					return CMNET_VALUE;
				else if(extraInfo.startsWith(UNIWAP))
					return UNIWAP_VALUE;
				else if(extraInfo.startsWith(UNINET))
					return UNINET_VALUE;
				else if(extraInfo.startsWith(WAP_3G))
					return WAP_3G_VALUE;
				else if(extraInfo.startsWith(NET_3G))
					return NET_3G_VALUE;
				else if(extraInfo.startsWith(CTWAP))
					return CTWAP_VALUE;
				else if(extraInfo.startsWith(CTNET))
					return CTNET_VALUE;
				else if(extraInfo.startsWith("wap"))
					return WAP_VALUE;
				else if(extraInfo.startsWith("internet"))
					return WIFI_VALUE;
				else if (extraInfo.startsWith("net"))
					return NET_VALUE;
				else if (extraInfo.startsWith("#777")) {
					// For "#777" access points the kind depends on whether a proxy host is
					// configured: a host gives ctwap, none gives ctnet.
					String proxyHost = getProxyHost(context);
					if(!TextUtils.isEmpty(proxyHost)){
						return CTWAP_VALUE;
					}else{
						return CTNET_VALUE;
					}
				}
			}
		}
			

		} catch (Exception e) {
			AccountLogger.warn("APNUtil", "getMProxyType", "", e);
		}
		// Reached when the extra info matches no prefix or an exception was caught; a configured
		// proxy then gives the generic wap code 64, otherwise the net code 32.
		return hasProxy(context) ? WAP_VALUE : NET_VALUE;
	}

	/**
	 * True only when an active network is in the CONNECTED state; a null network or any exception
	 * gives false.
	 */
	public static boolean isNetworkConnected(Context context){
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info != null && info.getState() == NetworkInfo.State.CONNECTED){
				return true;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return false;
	}


	/**
	 * Returns null on wifi, when no proxy is configured, or when the default host is null; the
	 * host always comes from android.net.Proxy, even below API 17 where isProxyNeeded read the
	 * provider.
	 */
	public static HttpHost getProxyHttpHost(Context context) {
		HttpHost proxy = null;
		if (isProxyNeeded(context)) {
			String proxyhost = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if (proxyhost != null) {
				proxy = new HttpHost(proxyhost, port);
			}
		}
		return proxy;
	}
}
