package cn.lanvitor.biz.account.core.util.crypto;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648, no line breaks on output; line breaks and blanks accepted on input).
 */
public class Base64Codec {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws Base64Exception {
		if (text == null) {
			throw new Base64Exception("null text", null);
		}
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64Exception("bad Base64", e);
		}
	}
}
