/*
 * Null-tolerant character-sequence helpers.
 */
package com.meituan.android.httpdns;

public class TextUtils {

    /**
     * The same reference, including two nulls, is equal, and a single null is not. Otherwise
     * lengths, then characters, are compared, via String.equals when both are strings.
     */
    public static boolean contentEquals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a != null && b != null) {
            int length = a.length();
            if (length != b.length()) {
                return false;
            } else if (a instanceof String && b instanceof String) {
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

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
