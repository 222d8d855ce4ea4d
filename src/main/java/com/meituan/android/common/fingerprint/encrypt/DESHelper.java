/*
 * Encrypts a string with DES in CBC mode and returns it Base64-encoded. encrypt builds the key
 * from securityKey and hands both key and spec to encryptBytes, which also takes its IV from the
 * spec. Failures are logged and end in an empty string.
 */
package com.meituan.android.common.fingerprint.encrypt;

import android.util.Base64;

import com.meituan.android.common.fingerprint.utils.StringUtils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESHelper {

    private static final String CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding";

    public static String encrypt (String plainText, String securityKey) {
        DESKeySpec keySpec = null;
        SecretKey key = null;
        try {
            // DESKeySpec needs at least 8 key bytes; a shorter key throws here and leaves key and
            // keySpec null, so the second step also fails and returns the empty string.
            keySpec = new DESKeySpec(securityKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(keySpec);
        } catch (Throwable e) {
            StringUtils.logException(e);
        }
        try {
            byte[] cleartext = plainText.getBytes("UTF8");
            byte[] encryptedPwd = encryptBytes(cleartext, key, keySpec);
            String result = Base64.encodeToString(encryptedPwd, Base64.DEFAULT);
            return result;
        } catch (Throwable e) {
            StringUtils.logException(e);
        }

        return "";
    }

    private static byte[] encryptBytes(byte[] cleartext, Key key, DESKeySpec keySpec) {
        byte[] encryptedPwd = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            // The IV is the spec's key bytes, the same 8 bytes that form the key.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(keySpec.getKey());
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            encryptedPwd = cipher.doFinal(cleartext);
        } catch (Throwable e) {
            StringUtils.logException(e);
            e.printStackTrace();
        }
        // Null on failure, which makes the Base64 step in encrypt throw and fall through to the
        // empty string.
        return encryptedPwd;
    }

}
