package cn.lanvitor.biz.account.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {
	private static final String PREFS_NAME = "account_device";
	private static final String KEY_UUID = "uuid";
	/** Value many old devices share, so it identifies nothing. */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	/**
	 * ANDROID_ID, or a random id created once and kept in the app's preferences when the system has
	 * none. "" without a context.
	 */
	public static String getDeviceId(Context context) {
		if (context == null) {
			return "";
		}
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			id = null;
		}
		if (id != null && id.length() > 0 && !BROKEN_ANDROID_ID.equals(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_UUID, null);
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_UUID, id).commit();
		}
		return id;
	}
}
