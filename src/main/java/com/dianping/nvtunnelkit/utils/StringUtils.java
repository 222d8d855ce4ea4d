/*
 * Null-tolerant emptiness checks: null text counts as empty, just like text of length zero.
 */
package com.dianping.nvtunnelkit.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
