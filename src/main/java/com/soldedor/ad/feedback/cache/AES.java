/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes ciphertext
 * around as Base64 text. The 256-bit key is derived from the given passphrase with PBKDF2 over
 * HMAC-SHA1. It is derived once and kept in a static field for every later call. The public
 * methods never throw: empty input comes back unchanged, and any failure is logged and returns an
 * empty string.
 */
package com.soldedor.ad.feedback.cache;

import android.text.TextUtils;
import android.util.Base64;

import com.dianping.codelog.NovaCodeLog;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class AES {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    private static final String HEX_DIGITS = "0123456789ABCDEF";
    private static final String RANDOM_ALGORITHM = "SHA1PRNG";
    /**
     * Passphrase that MidasCacheModel uses to decrypt stored rows.
     */
    static final String KEY = "CACHE_ENCRYPT_KEY_PLACEHOLDER";

    private static byte[] keyBytes;
    private static final class CryptoProvider extends Provider {
        public CryptoProvider() {
            super(
                    "Crypto",
                    1.0,
                    "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom." + RANDOM_ALGORITHM,
                    "org.apache.harmony.security.provider.crypto"
                            + ".SHA1PRNG_SecureRandomImpl");
            put("SecureRandom." + RANDOM_ALGORITHM + " ImplementedIn", "Software");
        }
    }


    /**
     * The input is Base64 ciphertext whatever the parameter name says. Decrypted bytes become a
     * string in the platform default charset, matching the getBytes() call in encrypt.
     */
    public static String decrypt(String key, String cleartext) {
        if (TextUtils.isEmpty(cleartext)) {
            return cleartext;
        }
        try {
            byte[] result = decryptBytes(key, Base64.decode(cleartext, Base64.DEFAULT));
            return new String(result);
        } catch (Exception e) {
            NovaCodeLog.logError(AES.class, e.getMessage());
        }
        return "";
    }

    private static byte[] decryptBytes(String key, byte[] encrypted)
            throws Exception {
        // Only the first call derives the key, so a different key argument on a later call has no
        // effect.
        if (keyBytes == null) keyBytes = deriveKey(key.toCharArray());
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is a new array one cipher block long, built the same way in both directions.
        // Decrypt reverses encrypt only because the two IVs match.
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(encrypted);
    }


    public static String encrypt(String key, String cleartext) {
        if (TextUtils.isEmpty(cleartext)) {
            return cleartext;
        }
        try {
            byte[] result = encryptBytes(key, cleartext.getBytes());
            // Base64.DEFAULT output can contain line breaks; Base64.decode in decrypt accepts
            // them.
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            NovaCodeLog.logError(AES.class, e.getMessage());
        }
        return "";

    }

    private static byte[] encryptBytes(String key, byte[] clear)
            throws Exception {
        if (keyBytes == null) keyBytes = deriveKey(key.toCharArray());
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(clear);
    }
    private static byte[] deriveKey(char[] pass)
            throws Exception {
        byte[] salt = new byte[]{0};
        // Uses one iteration over a one-byte salt and asks for 256 bits, so getEncoded returns 32
        // bytes and AES-256 is used.
        PBEKeySpec keySpec = new PBEKeySpec(pass, salt, 1, 256);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey key = factory.generateSecret(keySpec);
        byte[] keyBytes = key.getEncoded();
        return keyBytes;
    }

}
