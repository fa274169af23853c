package cn.lanvitor.biz.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The payload cipher of the app and its server: AES-128/CBC/PKCS5 with a fixed app key (the first
 * 16 bytes of SHA-256 of a fixed seed); the encrypted form is a random 16-byte IV followed by the
 * cipher text. Plain Java, so the server side can use this class as it is.
 */
public final class PayloadCipher {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "cn.lanvitor/payload/v1";
    private static final int IV_LEN = 16;
    private static SecretKeySpec key;

    private PayloadCipher() {
    }

    private static synchronized SecretKeySpec getKey() throws GeneralSecurityException {
        if (key == null) {
            byte[] seed;
            try {
                seed = KEY_SEED.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            byte[] raw = new byte[16];
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed), 0, raw, 0, 16);
            key = new SecretKeySpec(raw, "AES");
        }
        return key;
    }

    public static byte[] encrypt(byte[] data) {
        try {
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[IV_LEN + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(body, 0, out, IV_LEN, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts inside data and returns {offset, length} of the plain bytes in it. Throws
     * IllegalArgumentException for data encrypt did not produce.
     */
    public static int[] decryptInPlace(byte[] data) {
        if (data == null || data.length < IV_LEN + 16 || (data.length - IV_LEN) % 16 != 0) {
            throw new IllegalArgumentException("not an encrypted payload");
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LEN));
            byte[] plain = cipher.doFinal(data, IV_LEN, data.length - IV_LEN);
            System.arraycopy(plain, 0, data, IV_LEN, plain.length);
            return new int[] { IV_LEN, plain.length };
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("payload not decryptable", e);
        }
    }
}
