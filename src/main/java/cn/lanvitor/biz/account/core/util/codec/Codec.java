package cn.lanvitor.biz.account.core.util.codec;

import cn.lanvitor.biz.account.core.util.crypto.Base64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * The "M9" format shared by the account client and its server: every HTTP body (request and
 * response), the saved system-config file and the locally kept random passwords.
 * <pre>
 * byte 0-1  'M' '9'
 * byte 2    version, 1
 * byte 3    kind: 0 = wire/file data, 1 = locally stored secret
 * byte 4-7  CRC32 of the plain UTF-8 bytes, big-endian
 * byte 8-   plain UTF-8 bytes, each XOR key[kind][i % 16] XOR (i * 31 mod 256)
 * </pre>
 * encode/decode and encrypt/decrypt invert each other; decode/decrypt give "" for bytes that are not
 * of this format (see {@link ResponseChecker}).
 */
public class Codec {
	static final byte MAGIC_0 = 'M';
	static final byte MAGIC_1 = '9';
	static final byte VERSION = 1;
	static final byte KIND_WIRE = 0;
	static final byte KIND_LOCAL = 1;
	static final int HEADER = 8;

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[][] KEYS = {
			{ 0x3a, 0x5c, (byte) 0x91, 0x17, (byte) 0xe4, 0x28, 0x6b, (byte) 0xd0, 0x4f, (byte) 0x83,
					0x12, (byte) 0xb7, 0x6e, 0x09, (byte) 0xc5, 0x72 },
			{ (byte) 0xa1, 0x0e, 0x57, (byte) 0xd9, 0x34, (byte) 0x8c, 0x61, (byte) 0xf2, 0x1b, 0x46,
					(byte) 0xbe, 0x23, (byte) 0x95, 0x7d, 0x08, (byte) 0xca } };

	public static byte[] encode(String text) {
		return pack(text, KIND_WIRE);
	}

	public static String decode(byte[] data) {
		return unpack(data, KIND_WIRE);
	}

	public static byte[] encrypt(String text) {
		return pack(text, KIND_LOCAL);
	}

	public static String decrypt(byte[] data) {
		return unpack(data, KIND_LOCAL);
	}

	/**
	 * Whether Base64 text holds a locally stored secret of this format.
	 */
	public static boolean isEncrypted(String base64Text) {
		if (base64Text == null || base64Text.length() == 0) {
			return false;
		}
		try {
			return check(Base64Codec.decode(base64Text), KIND_LOCAL);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String hash(String text) {
		MessageDigest md = md5();
		md.update((text == null ? "" : text).getBytes(UTF8));
		return hex(md.digest());
	}

	/**
	 * MD5 of everything left in the stream, as hex ("" when the stream cannot be read). The stream
	 * is not closed.
	 */
	public static String hash(InputStream in) {
		MessageDigest md = md5();
		byte[] buffer = new byte[8192];
		try {
			int count;
			while ((count = in.read(buffer)) != -1) {
				md.update(buffer, 0, count);
			}
		} catch (IOException e) {
			return "";
		}
		return hex(md.digest());
	}

	static boolean check(byte[] data, byte kind) {
		if (data == null || data.length < HEADER || data[0] != MAGIC_0 || data[1] != MAGIC_1
				|| data[2] != VERSION || data[3] != kind) {
			return false;
		}
		byte[] plain = xor(data, HEADER, data.length - HEADER, kind);
		return crc(plain) == readInt(data, 4);
	}

	private static byte[] pack(String text, byte kind) {
		byte[] plain = (text == null ? "" : text).getBytes(UTF8);
		byte[] out = new byte[HEADER + plain.length];
		out[0] = MAGIC_0;
		out[1] = MAGIC_1;
		out[2] = VERSION;
		out[3] = kind;
		int crc = crc(plain);
		out[4] = (byte) (crc >>> 24);
		out[5] = (byte) (crc >>> 16);
		out[6] = (byte) (crc >>> 8);
		out[7] = (byte) crc;
		byte[] body = xor(plain, 0, plain.length, kind);
		System.arraycopy(body, 0, out, HEADER, body.length);
		return out;
	}

	private static String unpack(byte[] data, byte kind) {
		if (!check(data, kind)) {
			return "";
		}
		return new String(xor(data, HEADER, data.length - HEADER, kind), UTF8);
	}

	private static byte[] xor(byte[] src, int offset, int length, byte kind) {
		byte[] key = KEYS[kind];
		byte[] out = new byte[length];
		for (int i = 0; i < length; i++) {
			out[i] = (byte) (src[offset + i] ^ key[i % key.length] ^ ((i * 31) & 0xff));
		}
		return out;
	}

	private static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}

	private static int readInt(byte[] data, int offset) {
		return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
				| ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
