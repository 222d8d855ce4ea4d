/*
 * Parses a color string into a color int through the UI library, returning defaultColor when the
 * string cannot be parsed.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.android.common.ui.utils.ColorUtils;

@Keep
public class ColorUtilsProxy {
    public static int parseColor(String colorString, int defaultColor) {
        return ColorUtils.parseColorOrDefault(colorString, defaultColor);
    }
}
