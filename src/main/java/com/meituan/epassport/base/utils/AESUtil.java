/*
 * Encrypts and decrypts strings with AES under a key derived from a password string, and carries
 * ciphertext as uppercase hex. Each call derives key bytes from the password through
 * InsecureSHA1PRNGKeyDerivator, asking for 32, then runs a Cipher with the default transformation
 * for "AES". encrypt hex-encodes the cipher output, and decrypt parses the hex back before
 * decrypting. Empty input gives an empty string, and any failure inside the try gives null.
 */
package com.meituan.epassport.base.utils;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    public static final String APP_NAME = "Epassport";
    public static final String TAG = "AESUtil";

    private static final String ALGORITHM = "AES";
    private static final String HEX_CHARS = "0123456789ABCDEF";

    /**
     * 解密
     *
     * @param password 密钥
     * @param data     密文
     * @return 明文
     */
    public static String decrypt(String password, String data) {

        if (TextUtils.isEmpty(data)) {
            return "";
        }

        // Key derivation runs before the try, so only hex parsing and cipher errors are turned
        // into null here.
        byte[] encoded = deriveKey(password, 32).getEncoded();
        try {
            byte[] raw = hexToBytes(data);
            byte[] bytes = decryptBytes(encoded, raw);

            // Bytes are decoded with the platform default charset, matching the getBytes call in
            // encrypt.
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    /**
     * 根据一个字符串派生密钥
     */
    private static SecretKey deriveKey(String password, int keySizeInBytes) {

        byte[] seed = password.getBytes();
        byte[] key = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, keySizeInBytes);
        return new SecretKeySpec(key, ALGORITHM);
    }

    /**
     * 加密
     *
     * @param password 密钥
     * @param data     明文
     * @return 密文
     */
    public static String encrypt(String password, String data) {

        if (TextUtils.isEmpty(data)) {
            return "";
        }

        byte[] encoded = deriveKey(password, 32).getEncoded();
        try {
            byte[] byteContent = data.getBytes();
            byte[] bytes = encryptBytes(encoded, byteContent);
            String result = bytesToHex(bytes);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] encryptBytes(byte[] raw, byte[] byteContent) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(byteContent);
    }


    /**
     * 转16进制
     */

    private static String toHex(String txt) {
        return bytesToHex(txt.getBytes());
    }


    private static byte[] hexToBytes(String hex) throws NumberFormatException {
        // Two hex digits make one byte, and an odd trailing digit is ignored. For "0AFF", len is 2
        // and the bytes are 0x0A and (byte) 255, which is -1.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {

            // A non-hex pair throws NumberFormatException, which decrypt catches and reports as
            // null.
            result[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    private static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        int len = data.length;
        StringBuffer hex = new StringBuffer(len * 2);

        for (int i = 0; i < data.length; i++) {
            appendHexByte(hex, data[i]);
        }
        return hex.toString();
    }

    private static void appendHexByte(StringBuffer buf, byte b) {

        // Masking after the shift undoes sign extension: for b = -1, (b >> 4) is -1 and & 0x0f
        // gives 15, so the output is "FF".
        buf.append(HEX_CHARS.charAt((b >> 4) & 0x0f)).append(HEX_CHARS.charAt(b & 0x0f));
    }

}
