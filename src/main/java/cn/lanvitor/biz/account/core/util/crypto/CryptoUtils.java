package cn.lanvitor.biz.account.core.util.crypto;

import cn.lanvitor.biz.account.core.control.SystemConfigController;
import cn.lanvitor.biz.account.core.log.AccountLogger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA encryption of passwords for the account server. The public key is clientConfig.securityKey of
 * config.systemConfig: Base64 of an X.509 SubjectPublicKeyInfo (PEM armour accepted). Output is
 * Base64 of RSA/ECB/PKCS1Padding over the UTF-8 password. Mode 1 is a password the server checks
 * (login, old password), mode 2 one it stores (new password); both use the same cipher.
 */
public class CryptoUtils {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private static String keyText;
	private static PublicKey publicKey;

	public static synchronized void setKey(String key) {
		keyText = key;
		publicKey = null;
	}

	/**
	 * Builds the public key from the text given to setKey; a bad key leaves none.
	 */
	public static synchronized void init() {
		publicKey = null;
		if (keyText == null || keyText.length() == 0) {
			return;
		}
		try {
			String der = keyText.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
			KeyFactory factory = KeyFactory.getInstance("RSA");
			publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64Codec.decode(der)));
		} catch (Exception e) {
			AccountLogger.error("CryptoUtils", "init", "bad public key " + e.getMessage());
		}
	}

	/**
	 * Forgets the key, so the next encrypt fetches a fresh one. Returns whether a key was held.
	 */
	public static synchronized boolean clearKey() {
		boolean held = publicKey != null;
		keyText = null;
		publicKey = null;
		return held;
	}

	/**
	 * Asks the server for its current key (config.systemConfig). Blocking.
	 */
	public static boolean refreshPublicKey() {
		clearKey();
		SystemConfigController.requestSystemConfig();
		return hasKey();
	}

	public static synchronized boolean hasKey() {
		return publicKey != null;
	}

	/**
	 * Encrypts with the server key, fetching it first when none is held.
	 */
	public static String encrypt(int mode, String text) throws Exception {
		if (!hasKey() && !refreshPublicKey()) {
			throw new InvalidKeyException("no public key");
		}
		return crypt(mode, text);
	}

	/**
	 * Encrypts with the key held now (no network).
	 */
	public static String crypt(int mode, String text) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException,
			IllegalBlockSizeException {
		if (mode != 1 && mode != 2) {
			throw new IllegalArgumentException("mode " + mode);
		}
		PublicKey key;
		synchronized (CryptoUtils.class) {
			key = publicKey;
		}
		if (key == null) {
			throw new InvalidKeyException("no public key");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64Codec.encode(cipher.doFinal((text == null ? "" : text).getBytes("UTF-8")));
	}
}
