/*
 * Static helpers that read telephony and Wi-Fi identifiers from Android system services. Each
 * public method wraps its lookup in a catch-all and passes the result through nonNull. A missing
 * context, service or value therefore yields "" instead of an exception or null.
 */
package cn.lanvitor.biz.account.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Phone identifiers for the client info sent to the account server; "" whenever the system does not
 * give one (missing permission, no SIM, no Wi-Fi).
 */
public class PhoneUtils {

	/**
	 * Gives null for a null context, and each caller maps that null to "".
	 */
	private static TelephonyManager telephony(Context context) {
		return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		// The catch covers exceptions such as a SecurityException thrown when the app lacks the
		// phone-state permission.
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? "" : nonNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? "" : nonNull(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The SIM's own phone number.
	 */
	public static String getMobileInfo(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? "" : nonNull(tm.getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMac(Context context) {
		try {
			// Unlike the telephony methods, this does not check for a null context. A null context
			// makes getApplicationContext throw NullPointerException, which the catch turns into
			// "".
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			return info == null ? "" : nonNull(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Maps the null that system getters return for an absent value to "".
	 */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
