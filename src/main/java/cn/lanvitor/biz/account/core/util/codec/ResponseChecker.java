package cn.lanvitor.biz.account.core.util.codec;

/**
 * Tells an account server answer (M9 wire data, see {@link Codec}) from anything else a network can
 * return (HTML portal pages, proxy errors, truncated bodies).
 */
public class ResponseChecker {

	public static boolean isValid(byte[] data) {
		return Codec.check(data, Codec.KIND_WIRE);
	}
}
