package com.sankuai.saas.framework.utils;

import android.text.TextUtils;

/**
 * the parse number
 */
public final class NumberUtils {

    /**
     * parse the int string to int, or return the fallback value
     *
     * @param intStr   the int string
     * @param fallback the fallback value when int string is not right
     * @return the parse result
     */
    public static int parseIntOr(final String intStr, int fallback) {
        // Surrounding whitespace is trimmed first, so " 42 " parses as 42. Null, blank or
        // unparsable input returns fallback, and so do values outside the int range such as
        // "2147483648".
        String newStr = null;
        if (!TextUtils.isEmpty(intStr)) {
            newStr = intStr.trim();
        }
        try {
            if (!TextUtils.isEmpty(newStr)) {
                fallback = Integer.parseInt(newStr);
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * parse the long string to long, or return the fallback value
     *
     * @param longStr  the long string
     * @param fallback the fallback value when long string is not right
     * @return the parse result
     */
    public static long parseLongOr(final String longStr, long fallback) {
        // The same rules as parseIntOr apply with the long range, so "9223372036854775808" returns
        // fallback.
        String newStr = null;
        if (!TextUtils.isEmpty(longStr)) {
            newStr = longStr.trim();
        }
        try {
            if (!TextUtils.isEmpty(newStr)) {
                fallback = Long.parseLong(newStr);
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * parse the double string to double, or return the fallback value
     *
     * @param doubleStr the double string
     * @param fallback  the fallback value when double string is not right
     * @return the parse result
     */
    public static double parseDoubleOr(final String doubleStr, double fallback) {
        String newStr = null;
        if (!TextUtils.isEmpty(doubleStr)) {
            newStr = doubleStr.trim();
        }
        try {
            if (!TextUtils.isEmpty(newStr)) {
                // Double.parseDouble does not throw on overflow, so "1e400" gives Infinity rather
                // than fallback. "NaN" also parses.
                fallback = Double.parseDouble(newStr);
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    /**
     * parse the float string to float, or return the fallback value
     *
     * @param floatStr the float string
     * @param fallback the fallback value when float string is not right
     * @return the parse result
     */
    public static float parseFloatOr(final String floatStr, float fallback) {
        String newStr = null;
        if (!TextUtils.isEmpty(floatStr)) {
            newStr = floatStr.trim();
        }
        try {
            if (!TextUtils.isEmpty(newStr)) {
                // As with doubles, an out-of-range value such as "1e50" becomes Infinity instead
                // of the fallback.
                fallback = Float.parseFloat(newStr);
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }
}
