/*
 * Parses color strings into ARGB ints with three failure results: null, a caller default, or zero.
 * parseColorOrNull handles #rrggbbaa itself and passes 7- and 4-character strings to
 * parseColorInternal. That method expands #rgb to #rrggbb and otherwise defers to
 * Color.parseColor. The OrDefault and OrZero forms skip the length filter.
 */
package com.meituan.msi.util;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * 将颜色字符串转为 color。
 */

public class ColorUtil {

    public static int toColorInt(String rgba) {
        // Goes through parseColorOrNull, so its formats and length limits apply, and a failure
        // gives 0.
        Integer value = parseColorOrNull(rgba);
        if(value == null){
            return 0;
        }
        return value.intValue();
    }

    private ColorUtil() {

    }

    /**
     * 从字符串转换颜色值，如果失败，返回传入的色值
     *
     * @param rgba 支持 #rgb 及 Color.parseColor 支持的格式
     */
    public static int parseColorOrDefault(String rgba, int defaultValue) {
        Integer value = parseColorInternal(rgba);
        if (value == null) {
            return defaultValue;
        }
        return value.intValue();
    }

    @Nullable
    private static Integer parseColorInternal(String rgba) {
        if (TextUtils.isEmpty(rgba)) {
            return null;
        }
        // For example, "#f0a" becomes "#ff00aa", because each digit is doubled before
        // Color.parseColor.
        if (rgba.charAt(0) == '#' && rgba.length() == 4) {
            char r = rgba.charAt(1);
            char g = rgba.charAt(2);
            char b = rgba.charAt(3);
            rgba = "#" + r + r + g + g + b + b;
            try {
                return Color.parseColor(rgba);
            } catch (Exception e) {
                return null;
            }
        }
        try {
            return Color.parseColor(rgba);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 从字符串转换颜色值，如果失败，返回null
     *
     * @param rgba 支持 #rgb, #rrggbb, #rrggbbaa
     */
    @Nullable
    public static Integer parseColorOrNull(String rgba) {
        if (TextUtils.isEmpty(rgba)) {
            return null;
        }
        if (rgba.charAt(0) == '#' && rgba.length() == 9) {
            // #rrggbbaa
            try {
                // The alpha moves from the end of the string to the top byte, so "#11223380" gives
                // 0x80112233.
                long rgba_without_alpha = Long.parseLong(rgba.substring(1, 7), 16);
                long alpha = Long.parseLong(rgba.substring(7, 9), 16);
                int argb = (int) (alpha << 24 | rgba_without_alpha);
                return argb;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Any other length, including an 8-character #aarrggbb, returns null here.
        if (rgba.length() == 7 || rgba.length() == 4) {
            return parseColorInternal(rgba);
        }
        return null;
    }

    public static int parseColorOrZero(String rgba){
        return parseColorOrDefault(rgba,0);
    }
}
