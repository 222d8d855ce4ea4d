/*
 * Encrypts and decrypts bytes or strings with AES in CBC mode with PKCS5 padding, using a key
 * assembled on each call from four small character helpers and an IV that both directions allocate
 * the same way. The string methods wrap the byte methods: encryption turns text into bytes with
 * the platform default charset and Base64-encodes the cipher output, and decryption reverses those
 * steps. Null or empty input is returned unchanged by all four entry points, and any cipher or
 * Base64 error propagates as an exception.
 */
package com.sankuai.ng.commonutils;

import com.sankuai.common.utils.Base64;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 * <p>
 * 默认使用AES/CBC/PKCS5Padding算法
 **/
public final class AESUtils {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";


    /**
     * 加密字符串，结果为Base64编码
     */
    public static String encryptString(String avl) throws Exception {
        if (avl == null || avl.length() == 0) {
            return avl;
        }

        byte[] clearText = avl.getBytes();
        byte[] encryptedText = encrypt(clearText);
        return Base64.encode(encryptedText);
    }

    /**
     * 加密字节数组
     */
    public static byte[] encrypt(byte[] avl) throws Exception {
        if (avl == null || avl.length == 0) {
            return avl;
        }

        Cipher c = Cipher.getInstance(TRANSFORMATION);
        // The IV array is sized to the cipher's block size and never filled, so decrypt builds the
        // same IV and needs nothing besides the ciphertext.
        byte[] initVector = new byte[c.getBlockSize()];
        IvParameterSpec iv = new IvParameterSpec(initVector);
        c.init(Cipher.ENCRYPT_MODE, buildKey(), iv);
        // Output is the input rounded up to the next multiple of 16 bytes; a 16-byte input gives
        // 32 bytes, because PKCS5 padding is always added.
        return c.doFinal(avl);
    }

    /**
     * 解密Base64编码的字符串
     */
    public static String decryptString(String avl) throws Exception {
        if (avl == null || avl.length() == 0) {
            return avl;
        }

        byte[] clearText = Base64.decode(avl);
        byte[] decrypted = decrypt(clearText);
        // Uses the default charset, so the text matches the encryptString input only when both run
        // with the same default.
        return new String(decrypted);
    }

    /**
     * 解密数组
     */
    public static byte[] decrypt(byte[] avl) throws Exception {
        if (avl == null || avl.length == 0) {
            return avl;
        }

        Cipher c = Cipher.getInstance(TRANSFORMATION);
        byte[] initVector = new byte[c.getBlockSize()];
        IvParameterSpec iv = new IvParameterSpec(initVector);
        c.init(Cipher.DECRYPT_MODE, buildKey(), iv);
        // Ciphertext whose length is not a multiple of 16 bytes makes doFinal throw.
        return c.doFinal(avl);
    }

    /**
     * 取 102~109 之间的奇数字符
     */
    private static char[] buildIv() {
        // Walks codes 102 through 109 and keeps the odd ones, which yields exactly four
        // characters, one full row of the key.
        int offset = 102;
        int len = offset + 8;
        char[] chars = new char[(len - offset) / 2];

        int j = 0;
        for (int i = offset; i < len; i++) {
            if (i % 2 == 1) {
                chars[j] = (char) i;
                j++;
            }
        }
        return chars;
    }

    /**
     * 按4x4组合各段字符生成密钥
     */
    private static Key buildKey() {
        // Each helper returns four characters, so group holds 16; the outer loop picks the source
        // per row (row 0 from buildIv, row 1 from buildAlternatingChars, row 2 from
        // buildSortedChars, row 3 from buildAlphabetChars) and the inner loop copies that row's
        // four characters in order.
        char[] chars1 = buildAlphabetChars();
        char[] chars2 = buildSortedChars();
        char[] chars3 = buildAlternatingChars();
        char[] chars4 = buildIv();
        int x = 4;
        char[] group = new char[chars1.length + chars2.length + chars3.length + chars4.length];
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < x; j++) {
                if (i == 0) {
                    group[i * x + j] = chars4[j];
                } else if (i % 2 == 0) {
                    group[i * x + j] = chars2[j];
                } else if (i == 1) {
                    group[i * x + j] = chars3[j];
                } else if (i == 3) {
                    group[i * x + j] = chars1[j];
                }
            }
        }

        String ans = new String(group);
        // All the characters are below 128, so with an ASCII-compatible default charset the string
        // becomes 16 bytes, which selects AES-128.
        return toAesKey(ans.getBytes());
    }

    /**
     * 排序数组
     */
    private static char[] buildSortedChars() {
        // Bubble sort in place, so this row comes out in ascending character order whatever the
        // order of the literal.
        char[] chars = {'&', 'O', '8', '?'};
        int temp;
        for (int i = 0; i < chars.length - 1; i++) {
            for (int j = 0; j < chars.length - i - 1; j++) {
                if (chars[j] > chars[j + 1]) {
                    temp = chars[j];
                    chars[j] = chars[j + 1];
                    chars[j + 1] = (char) temp;
                }
            }
        }
        return chars;
    }

    /**
     * 交替填充 66 与 70
     */
    private static char[] buildAlternatingChars() {
        int offset = 66;
        int len = offset + 4;
        char[] chars = new char[len - offset];

        int j = 0;
        for (int i = offset; i < len; i++) {
            // Even positions take the start code and odd positions the start code plus 4, so
            // indexes 0 and 2 match, as do 1 and 3.
            if ((i - offset) % 2 == 0) {
                chars[j] = (char) offset;
            } else {
                chars[j] = (char) (offset + 4);
            }
            j++;
        }
        return chars;
    }

    private AESUtils() {
    }

    /**
     * ABCD 65 66 67 68
     */
    private static char[] buildAlphabetChars() {
        int offset = 65;
        int len = offset + 4;
        char[] chars = new char[len - offset];

        int j = 0;
        for (int i = offset; i < len; i++) {
            chars[j] = (char) i;
            j++;
        }

        return chars;
    }

    private static Key toAesKey(byte[] aesKey) {
        // SecretKeySpec only wraps the bytes; a length other than 16, 24 or 32 is rejected later,
        // by Cipher.init.
        return new SecretKeySpec(aesKey, ALGORITHM);
    }
}
