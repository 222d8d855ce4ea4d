/*
 * Converts milliseconds to whole seconds.
 */
package com.meituan.sankuai.navisdk_ui.utils;

public class NumberUtil {
    public static long millisToSeconds(long timeDuration) {
        // Rounds half up, for example 1499 becomes 1 and 1500 becomes 2.
        return Math.round(timeDuration / 1000d);
    }
}
