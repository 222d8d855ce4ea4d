/*
 * Tells whether a string stays within the Basic Multilingual Plane, with null and empty strings
 * counting as yes.
 */
package com.meituan.epassport.base.utils;

public class EncodingUtil {
    private static String removeSupplementaryChars(String in) {
        StringBuilder sb = new StringBuilder(in.length());
        for (int x = 0; x < in.length(); ++x) {
            int codePoint = in.codePointAt(x);
            if (codePoint <= 65535) {
                sb.appendCodePoint(codePoint);
            } else {
                // Skips the low surrogate of the pair. For example, "a" followed by an emoji
                // becomes "a", so isBmpOnly returns false.
                ++x;
            }
        }
        return sb.toString();
    }

    public static boolean isBmpOnly(String value) {
        return value == null || value.length() == 0 || value.equals(removeSupplementaryChars(value));
    }
}
