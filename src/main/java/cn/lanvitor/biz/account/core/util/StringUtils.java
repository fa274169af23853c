package cn.lanvitor.biz.account.core.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Null, empty or only whitespace.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Equal content; two nulls are equal.
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * A usable account name: not blank and without inner whitespace.
	 */
	public static boolean isValidAccount(String account) {
		if (isBlank(account)) {
			return false;
		}
		for (int i = 0; i < account.length(); i++) {
			if (Character.isWhitespace(account.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
