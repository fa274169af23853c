package cn.lanvitor.biz.account.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.util.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The account engine's own preferences store: last login type/accounts, auto-login switches, the si
 * handed out by config.systemConfig, the device verify code, the config file hash, QQ login data and
 * "ex_" extras sent with the client info.
 */
public class LoginPrefs {
	private static final String PREFS_NAME = "account_login_prefs";

	private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
	private static final String KEY_LAST_UCID_ACCOUNT = "last_ucid_account";
	private static final String KEY_LAST_MOBILE_ACCOUNT = "last_mobile_account";
	private static final String KEY_AUTO_LOGIN = "auto_login_enabled";
	private static final String KEY_SHOW_LOGIN_PAGE = "show_login_page";
	private static final String KEY_LOGGED_OUT = "logged_out";
	private static final String KEY_VERIFY_CODE = "verify_code";
	private static final String KEY_CONFIG_CODE = "config_code";
	private static final String KEY_SI = "si";
	private static final String KEY_SECURE_STATE = "secure_state";
	private static final String KEY_ORIENTATION = "orientation";
	private static final String KEY_QQ_NICKNAME = "qq_nickname";
	private static final String KEY_QQ_TICKET = "qq_ticket";
	private static final String KEY_QQ_TOKEN = "qq_token";

	private static SharedPreferences prefs() {
		return SystemUtils.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		return prefs().getString(key, "");
	}

	private static void putString(String key, String value) {
		prefs().edit().putString(key, value == null ? "" : value).commit();
	}

	private static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	/**
	 * Wipes the whole store (device change).
	 */
	public static void clear() {
		prefs().edit().clear().commit();
	}

	/**
	 * -1 when nothing was saved yet.
	 */
	public static int getLastLoginType() {
		return prefs().getInt(KEY_LAST_LOGIN_TYPE, -1);
	}

	public static void setLastLoginType(int type) {
		prefs().edit().putInt(KEY_LAST_LOGIN_TYPE, type).commit();
	}

	/**
	 * Account saved for a login type: 0 = ucid/password, 3 = mobile (ticket / SMS code). Other types
	 * have none.
	 */
	public static String getLastAccount(int type) {
		switch (type) {
		case 0:
			return getString(KEY_LAST_UCID_ACCOUNT);
		case 3:
			return getString(KEY_LAST_MOBILE_ACCOUNT);
		default:
			return "";
		}
	}

	/**
	 * Account of the last login, whatever its type.
	 */
	public static String getLoginAccount() {
		return getLastAccount(getLastLoginType());
	}

	public static String getUcAccount() {
		return getString(KEY_LAST_UCID_ACCOUNT);
	}

	public static void setLastUcidAccount(String account) {
		putString(KEY_LAST_UCID_ACCOUNT, account);
	}

	public static void setLastMobileAccount(String account) {
		putString(KEY_LAST_MOBILE_ACCOUNT, account);
	}

	public static String getOrientation() {
		String orientation = getString(KEY_ORIENTATION);
		if (orientation.length() == 0) {
			orientation = DisplayUtil.isPortrait() ? "portrait" : "landscape";
		}
		return orientation;
	}

	public static String getQqNickName() {
		return getString(KEY_QQ_NICKNAME);
	}

	public static void setQqNickName(String nickName) {
		putString(KEY_QQ_NICKNAME, nickName);
	}

	public static void setQqTicket(String ticket) {
		putString(KEY_QQ_TICKET, ticket);
	}

	public static void setQqToken(String token) {
		putString(KEY_QQ_TOKEN, token);
	}

	public static String getVerifyCode() {
		return getString(KEY_VERIFY_CODE);
	}

	public static void setVerifyCode(String verifyCode) {
		putString(KEY_VERIFY_CODE, verifyCode);
	}

	public static boolean isAutoLoginEnabled() {
		return prefs().getBoolean(KEY_AUTO_LOGIN, true);
	}

	/**
	 * True after an auto login found it could not proceed (captcha needed, no saved password), until
	 * the next login that matched a saved password.
	 */
	public static boolean isManualLoginForced() {
		return prefs().getBoolean(KEY_SHOW_LOGIN_PAGE, false);
	}

	public static void setShowLoginPage(boolean show) {
		putBoolean(KEY_SHOW_LOGIN_PAGE, show);
	}

	public static void markLoggedIn() {
		putBoolean(KEY_SHOW_LOGIN_PAGE, false);
	}

	/**
	 * First login: no account saved under the last login type.
	 */
	public static boolean isFirstLogin() {
		return getLoginAccount().length() == 0;
	}

	public static boolean isLoggedOut() {
		return prefs().getBoolean(KEY_LOGGED_OUT, false);
	}

	public static void setLoggedOut(boolean loggedOut) {
		putBoolean(KEY_LOGGED_OUT, loggedOut);
	}

	/**
	 * Hash of the saved system-config file, checked before the file is trusted.
	 */
	public static String getConfigCode() {
		return getString(KEY_CONFIG_CODE);
	}

	public static void setConfigCode(String code) {
		putString(KEY_CONFIG_CODE, code);
	}

	public static boolean hasSi() {
		return getSi().length() > 0;
	}

	public static String getSi() {
		return getString(KEY_SI);
	}

	public static void setSi(String si) {
		putString(KEY_SI, si);
	}

	/**
	 * True until a system-config request carrying the device extras succeeded (again after clear()).
	 */
	public static boolean isSecureEnabled(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
				KEY_SECURE_STATE, true);
	}

	public static void clearSecureState() {
		putBoolean(KEY_SECURE_STATE, false);
	}

	/**
	 * Every saved string whose key starts with the prefix, keys kept as stored.
	 */
	public static Map<String, String> getByPrefix(String prefix) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
			if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
				result.put(entry.getKey(), (String) entry.getValue());
			}
		}
		return result;
	}
}
