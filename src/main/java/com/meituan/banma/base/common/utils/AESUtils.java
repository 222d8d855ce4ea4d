/*
 * Encrypts and decrypts strings with AES and exchanges the ciphertext as Base64 text; the bytes of
 * the given key string form the key.
 */
package com.meituan.banma.base.common.utils;

import android.util.Base64;

import com.meituan.banma.base.common.log.LogUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    public static final String TAG = "AESUtils";
    private static final String ALGORITHM = "AES";
    private static final String encodedTransformation = "QUVTL0VDQi9QS0NTNVBhZGRpbmc=";
    /**
     * The cipher transformation name, decoded from its Base64 constant once when the class loads.
     */
    private static final String transformation = new String(Base64.decode(encodedTransformation,
            Base64.DEFAULT));
    public static final String DEFAULT_KEY = "YOUR_AES_KEY_16B";

    /**
     * Logs the message and returns an empty string on any failure, such as a bad key length or
     * malformed Base64.
     */
    public static String decrypt(String data, String strKey) {
        try {
            SecretKey key = getSecretKey(strKey);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(result, "utf-8");
        } catch (Throwable t) {
            LogUtils.logError(TAG, t.getMessage());
        }
        return "";
    }

    /**
     * Unlike decrypt, this lets failures reach the caller.
     */
    public static String encrypt(String data, String strKey) throws Exception {
        SecretKey key = getSecretKey(strKey);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] result = cipher.doFinal(data.getBytes("utf-8"));
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    private static SecretKey getSecretKey(String strKey) {
        // Uses the platform default charset; the byte length must be 16, 24 or 32, or cipher init
        // fails.
        byte[] key = strKey.getBytes();
        return new SecretKeySpec(key, ALGORITHM);
    }
}
