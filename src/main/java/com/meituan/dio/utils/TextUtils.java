package com.meituan.dio.utils;

public class TextUtils {

    /**
     * Compares two CharSequences.
     * Returns <code>true</code> if both character sequences
     * represent the same string.
     *
     * @param a first CharSequence to check
     * @param b second CharSequence to check
     * @return <code>true</code> if a and b are equal
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        // Same reference, including both null, is equal.
        if (a == b) {
            return true;
        }
        int length;
        // One null, or different lengths, is never equal.
        if (a != null && b != null && (length = a.length()) == b.length()) {
            // Two Strings use String.equals; other types compare char by char, so a StringBuilder
            // can equal a String with the same text.
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the string is null or 0-length.
     *
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
