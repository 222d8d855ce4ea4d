package com.sankuai.common.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colour helpers that never throw on bad input.
 */
public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Parses a colour string such as "#RRGGBB" or "#AARRGGBB"; an empty or malformed string gives
     * defaultColor.
     */
    public static int parseColor(String colorString, int defaultColor) {
        if (TextUtils.isEmpty(colorString)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
