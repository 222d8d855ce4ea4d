package com.meituan.android.common.ui.utils;

import android.content.Context;

/**
 * Size conversions for the common widgets.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /**
     * Density-independent pixels to whole pixels, rounded to the nearest.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
