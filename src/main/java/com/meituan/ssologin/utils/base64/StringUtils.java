/*
 * Converts between strings and byte arrays under a named or a fixed charset. Methods that take a
 * charset name wrap the checked UnsupportedEncodingException in an IllegalStateException carrying
 * that name. The fixed-charset methods use Charset objects and so raise no checked exception. Null
 * handling differs from method to method.
 */
package com.meituan.ssologin.utils.base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringUtils {
    /**
     * A null string yields null rather than an exception. An unknown name such as "X-NONE" throws
     * IllegalStateException with the message "X-NONE: " followed by the original exception's text.
     */
    public static byte[] getBytes(String str, String charsetName) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw newIllegalStateException(charsetName, e);
        }
    }

    public static String newString(byte[] bytes, String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw newIllegalStateException(charsetName, e);
        }
    }

    /**
     * Every getBytes* helper goes through this method, so each of them returns null for a null
     * string.
     */
    private static byte[] getBytes(String str, Charset charset) {
        if (str == null) {
            return null;
        }
        return str.getBytes(charset);
    }

    public static byte[] getBytesUtf8(String str) {
        return getBytes(str, Charsets.UTF_8);
    }

    public static byte[] getBytesIso88591(String str) {
        return getBytes(str, Charsets.ISO_8859_1);
    }

    public static byte[] getBytesUsAscii(String str) {
        return getBytes(str, Charsets.US_ASCII);
    }

    public static byte[] getBytesUtf16Be(String str) {
        return getBytes(str, Charsets.UTF_16BE);
    }

    public static byte[] getBytesUtf16(String str) {
        return getBytes(str, Charsets.UTF_16);
    }

    public static byte[] getBytesUtf16Le(String str) {
        return getBytes(str, Charsets.UTF_16LE);
    }

    private static IllegalStateException newIllegalStateException(String charsetName, UnsupportedEncodingException unsupportedEncodingException) {
        return new IllegalStateException(charsetName + ": " + unsupportedEncodingException);
    }

    private static String toStringNullSafe(byte[] bytes, Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }

    /**
     * Unlike newStringUtf8, this helper and the other fixed-charset newString* helpers pass the
     * array straight to the String constructor. A null array therefore raises NullPointerException
     * instead of returning null.
     */
    public static String newStringUsAscii(byte[] bytes) {
        return new String(bytes, Charsets.US_ASCII);
    }

    public static String newStringUtf16(byte[] bytes) {
        return new String(bytes, Charsets.UTF_16);
    }

    public static String newStringUtf16Be(byte[] bytes) {
        return new String(bytes, Charsets.UTF_16BE);
    }

    public static String newStringUtf16Le(byte[] bytes) {
        return new String(bytes, Charsets.UTF_16LE);
    }

    public static String newStringIso88591(byte[] bytes) {
        return new String(bytes, Charsets.ISO_8859_1);
    }

    public static String newStringUtf8(byte[] bytes) {
        return toStringNullSafe(bytes, Charsets.UTF_8);
    }
}
