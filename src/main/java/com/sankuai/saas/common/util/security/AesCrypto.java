/*
 * Wraps AES for two kinds of caller: byte-level CBC encryption and decryption with a
 * caller-supplied key and IV string, and hex-string text encryption that delegates to the
 * inherited ECB helpers with the inherited built-in key. Every public method catches any
 * exception, logs a warning and returns null instead of throwing, so callers must null-check the
 * result.
 */
package com.sankuai.saas.common.util.security;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.log.SaLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto extends SimpleCrypto {

    @Nullable
    public static byte[] aesDecrypt(byte[] content, String key,String iv) {
        try {
            // The key and IV bytes come from the platform default charset. AES needs 16, 24 or 32
            // key bytes and CBC a 16-byte IV; any other length makes init throw, and the method
            // then returns null.
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            byte[] baseIv = iv.getBytes();
            IvParameterSpec initIv = new IvParameterSpec(baseIv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, initIv);
            return cipher.doFinal(content);
        } catch (Exception ex) {
            SaLogger.warnWithThrowable("AesCrypto", "aesDecrypt exception", ex);
        }
        return null;
    }


    @Nullable
    public static byte[] aesEncrypt(byte[] content, String key,String iv) {
        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            byte[] baseIv = iv.getBytes();
            IvParameterSpec initIv = new IvParameterSpec(baseIv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, initIv);
            return cipher.doFinal(content);
        } catch (Exception ex) {
            SaLogger.warnWithThrowable("AesCrypto", "aesEncrypt exception", ex);
        }
        return null;
    }

    @Nullable
    public static String decryptText(String content) {
        try {
            // Expects hex text in the form that encryptText produces. The plaintext bytes are
            // turned back into a string with the default charset.
            return decryptHexString(content, buildSecretKey());
        } catch (Exception ex) {
            SaLogger.warnWithThrowable("AesCrypto", "decode exception", ex);
        }

        return null;
    }


    @Nullable
    public static String encryptText(String text) {
        try {
            return encryptToHexString(text, buildSecretKey());
        } catch (Exception e) {
            SaLogger.warnWithThrowable("AesCrypto", "encode exception", e);
        }

        return null;
    }
}
