// The IM SDK base module's string helpers (null-safe checks and number parsing).
package com.sankuai.xm.base.util;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().equals(b.toString());
    }

    public static boolean equalsAny(CharSequence str, CharSequence... candidates) {
        if (candidates == null) {
            return false;
        }
        for (CharSequence candidate : candidates) {
            if (equals(str, candidate)) {
                return true;
            }
        }
        return false;
    }

    public static long parseLong(String str, long defaultValue) {
        if (isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The value of str as a Long, or null where it is not a number. */
    public static Long toLong(String str) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            return Long.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
