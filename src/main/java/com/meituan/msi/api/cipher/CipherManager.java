/*
 * Performs AES and RSA encryption and decryption on strings and reports each result through a
 * CipherCallBack instead of a return value. The public entry points turn the input into bytes,
 * UTF-8 for plaintext and Base64 for ciphertext. runAesCipher or runRsaCipher then builds the key,
 * runs the Cipher and calls onSuccess. Any Throwable from these steps is caught in the entry point
 * and sent to onError with code 500 and CipherApi.processErrorCode. Encryption results are Base64
 * without line wraps, and decryption results are read as UTF-8.
 */
package com.meituan.msi.api.cipher;

import android.text.TextUtils;
import android.util.Base64;

import com.meituan.msi.api.IError;
import com.meituan.msi.api.MSIError;
import com.meituan.msi.log.ApiLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherManager {
    private static final String CHARSET_UTF8 = "UTF-8";
    public static final String AES_ECB_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    public static final String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    public static final String RSA_TRANSFORMATION = "RSA/None/PKCS1Padding";
    private static final String AES_ALGORITHM = "AES";
    private static final String RSA_ALGORITHM = "RSA";
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each RSA block, so one encrypted chunk holds at most
     * the modulus byte length minus 11.
     */
    private static final int RSA_PADDING_OVERHEAD = 11;
    private static final int BITS_PER_BYTE = 8;
    /**
     * Keys and IVs are forced to 16 bytes, which gives AES-128 and matches the 16-byte AES block
     * size a CBC IV needs.
     */
    private static final int AES_KEY_LENGTH = 16;

    public interface CipherCallBack {
        void onSuccess(String str);

        void onError(int code, String msg, IError error);
    }


    /**
     * Turns a key or IV string into exactly 16 bytes: UTF-8 bytes are copied up to 16 and the rest
     * stays zero, so "abc" gives 3 bytes and then 13 zeros, and a 20-byte string keeps only its
     * first 16. On an exception such as a null string it logs and returns null, which makes the
     * key setup that follows throw.
     */
    private static byte[] convertToAesSecreteKeyBytes(String key) {
        try {
            byte[] bKey = key.getBytes(CHARSET_UTF8);
            byte[] skey = new byte[AES_KEY_LENGTH];
            System.arraycopy(bKey, 0, skey, 0, Math.min(bKey.length, skey.length));
            return skey;
        } catch (Exception e) {
            ApiLog.error("create Secret key error");
        }
        return null;
    }

    public static void encryptAes(String content, String encryptKey, String encryptIV, String transformation, CipherCallBack callBack) {
        try {
            // A null content throws here and is reported through the catch like any cipher
            // failure.
            runAesCipher(content.getBytes(CHARSET_UTF8), encryptKey, encryptIV, transformation, Cipher.ENCRYPT_MODE, callBack);
        } catch (Throwable e) {
            callBack.onError(500, e.getMessage(), MSIError.fromCode(CipherApi.processErrorCode));
        }
    }



    /**
     * 解密前端传递过来的AES密文，结果通过回调返回
     *
     * @param content    Base64编码的密文
     * @param encryptKey 传递过来的秘钥
     */
    public static void decryptAes(String content, String encryptKey, String encryptIV, String transformation, CipherCallBack callBack) {
        try {
            byte[] encryptedData = Base64.decode(content, Base64.NO_WRAP);
            runAesCipher(encryptedData, encryptKey, encryptIV, transformation, Cipher.DECRYPT_MODE, callBack);
        } catch (Throwable e) {
            callBack.onError(500, e.getMessage(), MSIError.fromCode(CipherApi.processErrorCode));
        }
    }

    private static void runAesCipher(byte[] content, String encryptKey, String encryptIV, String transformation, int opMode, CipherCallBack callBack) throws Exception {
        byte[] enCodeFormat = convertToAesSecreteKeyBytes(encryptKey);
        Cipher cipher = Cipher.getInstance(transformation);
        // Transformations are compared as strings; anything other than the ECB constant, including
        // the CBC one, takes the IV branch.
        if (TextUtils.equals(transformation, AES_ECB_TRANSFORMATION)) {
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, AES_ALGORITHM);
            cipher.init(opMode, key);
        } else {
            byte[] encryptIVBytes = convertToAesSecreteKeyBytes(encryptIV);
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, AES_ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec(encryptIVBytes);
            cipher.init(opMode, key, iv);
        }
        byte[] output = cipher.doFinal(content);
        // Raw ciphertext bytes are Base64-encoded before being turned into a string, while
        // decrypted bytes are taken as UTF-8 text.
        if (opMode == Cipher.ENCRYPT_MODE) {
            output = Base64.encode(output, Base64.NO_WRAP);
        }
        callBack.onSuccess(new String(output, CHARSET_UTF8));
    }

    /**
     * 前端传递明文，加密后base64编码的内容通过回调返回
     *
     * @param content    明文
     * @param encryptKey Base64编码后的Key
     */
    public static void encryptRsa(String content, String encryptKey, String transformation, CipherCallBack callBack) {
        try {
            runRsaCipher(content.getBytes(CHARSET_UTF8), encryptKey, transformation, Cipher.ENCRYPT_MODE, callBack);
        } catch (Throwable e) {
            callBack.onError(500, e.getMessage(), MSIError.fromCode(CipherApi.processErrorCode));
        }
    }



    /**
     * 解密后的明文通过回调返回
     *
     * @param content    Base64编码的密文
     * @param encryptKey Base64编码后的Key
     */
    public static void decryptRsa(String content, String encryptKey, String transformation, CipherCallBack callBack) {
        try {
            byte[] cipherData = Base64.decode(content, Base64.NO_WRAP);
            runRsaCipher(cipherData, encryptKey, transformation, Cipher.DECRYPT_MODE, callBack);
        } catch (Throwable e) {
            callBack.onError(500, e.getMessage(), MSIError.fromCode(CipherApi.processErrorCode));
        }
    }

    private static void runRsaCipher(byte[] content, String encryptKey, String transformation, int opMode, CipherCallBack callBack) throws Exception {
        RSAPublicKey publicKey = parsePublicKey(encryptKey);
        // Block sizes follow the modulus length; for example, a 2048-bit key gives 256-byte
        // blocks.
        int keyBitLength = publicKey.getModulus().bitLength();
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(opMode, publicKey);
        byte[] output = processBlocks(cipher, opMode, content, keyBitLength);
        if (opMode == Cipher.ENCRYPT_MODE) {
            callBack.onSuccess(Base64.encodeToString(output, Base64.NO_WRAP));
        } else {
            callBack.onSuccess(new String(output, CHARSET_UTF8));
        }
    }

    private static RSAPublicKey parsePublicKey(String encodePublicKey) throws Exception {
        // The key string is Base64 of an X.509 SubjectPublicKeyInfo structure; a key that is not
        // RSA fails the cast.
        byte[] pubBytes = Base64.decode(encodePublicKey, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubBytes);
        return (RSAPublicKey) KeyFactory.getInstance(RSA_ALGORITHM).generatePublic(keySpec);
    }

    private static byte[] processBlocks(Cipher cipher, int opMode, byte[] data, int keyBitLength) throws Exception {
        int maxBlockSize;
        if (opMode == Cipher.DECRYPT_MODE) {
            // Each RSA ciphertext block is exactly the modulus length, so decryption reads whole
            // blocks.
            maxBlockSize = keyBitLength / BITS_PER_BYTE;
        } else {
            // Encryption chunks leave room for padding: with 2048 bits a chunk is 256 - 11 = 245
            // bytes, so 500 input bytes become chunks of 245, 245 and 10, each giving 256 output
            // bytes, 768 in total.
            maxBlockSize = keyBitLength / BITS_PER_BYTE - RSA_PADDING_OVERHEAD;
        }
        int offSet = 0;
        byte[] cache;
        int i = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data skips the loop and yields an empty array.
        while (data.length > offSet) {
            if (data.length - offSet > maxBlockSize) {
                cache = cipher.doFinal(data, offSet, maxBlockSize);
            } else {
                cache = cipher.doFinal(data, offSet, data.length - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * maxBlockSize;
        }
        byte[] resultData = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {

        }
        return resultData;
    }
}
