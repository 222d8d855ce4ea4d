package com.dianping.picassomodule.utils;

import android.graphics.Color;

/**
 * Helpers of the Picasso module widgets.
 */
public class DMUtil {

    /** A "#RRGGBB" or "#AARRGGBB" color. */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
