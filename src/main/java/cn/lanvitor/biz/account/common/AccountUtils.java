package cn.lanvitor.biz.account.common;

import cn.lanvitor.biz.account.core.common.DeviceInfo;
import cn.lanvitor.biz.account.core.prefs.LoginPrefs;

import java.util.regex.Pattern;

public class AccountUtils {
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public static String getDeviceId() {
		return DeviceInfo.deviceId;
	}

	/**
	 * The si handed out by config.systemConfig ("" before the first answer).
	 */
	public static String getSessionKey() {
		return LoginPrefs.getSi();
	}

	/**
	 * Mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE.matcher(text.trim()).matches();
	}
}
