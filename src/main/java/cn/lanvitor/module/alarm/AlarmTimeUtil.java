/*
 * Decides whether an interval has passed since a stored time, allowing it to end 30 seconds early.
 */
package cn.lanvitor.module.alarm;

import cn.lanvitor.app.NineGameClientApplication;

public class AlarmTimeUtil {
	
	public static boolean isExpiredFromPref(String key, long def, long intervel) {
		return isExpired(NineGameClientApplication.getInstance().getPrefs().getLong(key, def), intervel);
	}
	
	public static boolean isExpired(long last, long intervel) {
		// Example: interval 300000 and last 280000 ms ago gives 280000 >= 270000, so the result is
		// true.
		return System.currentTimeMillis() - last >= (intervel - 30000);
	}
}
