/*
 * Base class of static AES helpers that other classes in this package extend. Text goes through
 * encryptToHexString and decryptHexString, which pair the ECB/PKCS5 transformation with uppercase
 * hex encoding; the byte helpers take either a Key or raw key bytes, plus a transformation name.
 * buildSecretKey assembles a fixed 16-character key from four 4-character groups made by private
 * builders, so every call returns an equal key. The cipher's checked exceptions are passed on to
 * the caller.
 */
package com.sankuai.saas.common.util.security;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    private static final String AES_ALGORITHM = "AES";
    private static final String ECB_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * These are uppercase digits, so this class's hex differs in case from the lowercase hex in
     * DigestUtils.
     */
    private static final String HEX_CHARS = "0123456789ABCDEF";


    protected static String decryptHexString(String hexString, Key secretKey) throws Exception {
        byte[] cipherData = hexToBytes(hexString);
        byte[] plainData = decryptEcbBytes(cipherData, secretKey);
        // The plaintext is decoded with the platform default charset, which matches the getBytes()
        // call in encryptToHexString.
        return new String(plainData);
    }

    protected static byte[] decryptBytes(byte[] cipherData, Key secretKey, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        // No IV parameter is passed, so this fits only transformations that need none, such as the
        // ECB one used in this class.
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(cipherData);
    }

    protected static byte[] decryptBytesWithKey(byte[] cipherData, byte[] aesKey, String transformation) throws Exception {
        return decryptBytes(cipherData, toAesKey(aesKey), transformation);
    }

    protected static String encryptToHexString(String plainText, Key secretKey) throws Exception {
        byte[] plainData = plainText.getBytes();
        byte[] cipherData = encryptBytes(plainData, secretKey, ECB_TRANSFORMATION);
        return bytesToHex(cipherData);
    }

    protected static byte[] encryptBytes(byte[] plainData, Key secretKey, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(plainData);
    }

    protected static byte[] encryptBytesWithKey(byte[] plainData, byte[] aesKey, String transformation) throws Exception {
        return encryptBytes(plainData, toAesKey(aesKey), transformation);
    }

    private static char[] buildOddCharPart() {
        char[] oddChars = new char[4];

        int oddIndex = 0;
        // Keeps the odd code points within the loop's half-open range. That range yields exactly
        // four of them, which fill the array without overflow.
        for (int i = ('f'); i < 'n'; i++) {
            if (i % 2 == 1) {
                oddChars[oddIndex] = (char) (i);
                oddIndex++;
            }
        }
        return oddChars;
    }


    public static Key buildSecretKey() {
        char[] letterPart = buildLetterPart();
        char[] sortedSymbols = buildSortedSymbols();
        char[] alternateChars = buildAlternatingChars();
        char[] oddCharPart = buildOddCharPart();

        // Each builder returns four chars, so the combined array holds 16.
        char[] mixedChars = new char[letterPart.length + sortedSymbols.length + alternateChars.length + oddCharPart.length];

        // 按段拼接四组字符，每组 4 个
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // The group order is chosen by i: 0 takes the odd-char part, 1 the alternating
                // part, 2 the sorted part (the only even i other than 0), and 3 the letter part.
                // Changing this order or any builder changes the key, and text encrypted earlier
                // no longer decrypts.
                if (i == 0) {
                    mixedChars[i * 4 + j] = oddCharPart[j];
                } else if (i % 2 == 0) {
                    mixedChars[i * 4 + j] = sortedSymbols[j];
                } else if (i == 1) {
                    mixedChars[i * 4 + j] = alternateChars[j];
                } else if (i == 3) {
                    mixedChars[i * 4 + j] = letterPart[j];
                }
            }
        }

        // 生成密钥
        return toAesKey((new String(mixedChars)).getBytes());
    }

    private static char[] buildSortedSymbols() {
        char[] symbols = {'x', 'x', 'x', 'x'};

        int n = symbols.length;
        // Bubble-sorts the four chars in ascending order before returning them.
        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < n - i - 1; j++) {
                if (symbols[j] > symbols[j + 1]) {
                    char temp = symbols[j];
                    symbols[j] = symbols[j + 1];
                    symbols[j + 1] = temp;
                }
            }
        }
        return symbols;
    }

    private static char[] buildAlternatingChars() {
        char[] alternatingChars = new char[4];

        for (int i = 0; i < 4; i++) {
            // Even and odd indices get different fixed letters, which alternate across the four
            // slots.
            if (i % 2 == 0) {
                alternatingChars[i] = (char) ('B');
            } else {
                alternatingChars[i] = (char) ('F');
            }
        }
        return alternatingChars;
    }

    private static char[] buildLetterPart() {
        char[] letters = new char[4];
        for (int i = 0; i < 4; i++) {
            letters[i] = (char) ('A' + i);
        }
        return letters;
    }

    private static byte[] hexToBytes(String hexString) {
        // Reads two hex digits per byte. A trailing odd character is ignored, and a pair that is
        // not hex throws NumberFormatException. The parse-then-byteValue path wraps values, so
        // "FF" becomes 255 and then byte -1.
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bytes;
    }

    private static String bytesToHex(byte[] byteArray) {
        if (byteArray == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(byteArray.length * 2);

        for (int i = 0; i < byteArray.length; ++i) {
            appendHexByte(stringBuffer, byteArray[i]);
        }
        return stringBuffer.toString();
    }

    private static void appendHexByte(StringBuffer stringBuffer, byte b) {
        // Shifting and then masking isolates the high nibble despite sign extension, so byte -1
        // (0xFF) gives 'F' and 'F'.
        stringBuffer.append(HEX_CHARS.charAt(b >> 4 & 0xF));
        stringBuffer.append(HEX_CHARS.charAt(b & 0xF));
    }

    protected static byte[] decryptEcbBytes(byte[] cipherData, Key secretKey) throws Exception {
        return decryptBytes(cipherData, secretKey, ECB_TRANSFORMATION);
    }

    protected static byte[] decryptEcbBytesWithKey(byte[] cipherData, byte[] aesKey) throws Exception {
        return decryptBytesWithKey(cipherData, aesKey, ECB_TRANSFORMATION);
    }

    protected static byte[] encryptEcbBytesWithKey(byte[] plainData, byte[] aesKey) throws Exception {
        return encryptBytesWithKey(plainData, aesKey, ECB_TRANSFORMATION);
    }

    private static Key toAesKey(byte[] key) {
        // The key length is taken as given; the AES cipher accepts 16, 24 or 32 bytes when it is
        // initialised.
        return new SecretKeySpec(key, AES_ALGORITHM);
    }
}
