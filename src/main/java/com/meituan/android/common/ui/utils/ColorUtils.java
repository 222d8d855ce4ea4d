/*
 * Turns a color string into an int color, falling back to the caller's default when the string is
 * empty or Color.parseColor rejects it.
 */
package com.meituan.android.common.ui.utils;

import android.graphics.Color;
import android.text.TextUtils;

public final class ColorUtils {

    public static int parseColorOrDefault(String color, int defaultValue) {
        if (TextUtils.isEmpty(color)) {
            return defaultValue;
        }

        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
