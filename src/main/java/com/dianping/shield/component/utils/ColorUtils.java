/*
 * Parses color strings with Color.parseColor, which accepts "#RRGGBB", "#AARRGGBB" and named
 * colors. It turns empty input or a parse exception into a boolean result, a 0, or a
 * caller-supplied default instead of letting the exception escape.
 */
package com.dianping.shield.component.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {
    /**
     * 判定字符串是否可以解析为Color
     *
     * @return 是否可以解析为color
     */
    public static boolean isValidColor(String valueString) {
        // Null and empty strings are rejected before parsing; anything else is valid exactly when
        // parseColor does not throw.
        if (TextUtils.isEmpty(valueString)) return false;
        try {
            Color.parseColor(valueString);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 解析颜色色值，若非法则返回0
     *
     * @param color 颜色色值
     * @return 解析后结果
     */
    public static int parseColorOrZero(String color) {
        // A 0 result cannot be told apart from a valid fully transparent black such as
        // "#00000000".
        if (TextUtils.isEmpty(color))
            return 0;

        int colorResult;
        try {
            colorResult = Color.parseColor(color);
        } catch (Exception e) {
            colorResult = 0;
            e.printStackTrace();
        }
        return colorResult;
    }

    /**
     * 解析颜色色值，若非法则返回defaultColor指定的值
     *
     * @param color            颜色色值
     * @param defaultColorRgb 默认值
     * @return 解析后结果
     */
    public static int parseColorOrDefault(String color, int defaultColorRgb) {
        // For example, "zzz" with a default of Color.WHITE returns Color.WHITE, and so does null
        // or "".
        if (TextUtils.isEmpty(color)) return defaultColorRgb;

        int colorResult;
        try {
            colorResult = Color.parseColor(color);
        } catch (Exception e) {
            colorResult = defaultColorRgb;
            e.printStackTrace();
        }
        return colorResult;
    }

}
