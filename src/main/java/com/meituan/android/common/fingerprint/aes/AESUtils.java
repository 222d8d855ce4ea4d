/*
 * Decrypts Base64-encoded AES ciphertext with a fixed key and returns the text, or an empty string
 * if decoding or decryption fails.
 */
package com.meituan.android.common.fingerprint.aes;

import android.util.Base64;

import com.meituan.android.common.fingerprint.utils.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    public static String decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"));
            // The input bytes are Base64-decoded before decryption, and the result is turned into
            // text with the platform default charset.
            byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(result);
        } catch (Throwable e) {
            StringUtils.logException(e);
        }
        return "";
    }
}
