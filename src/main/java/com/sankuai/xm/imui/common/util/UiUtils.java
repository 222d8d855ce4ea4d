package com.sankuai.xm.imui.common.util;

import android.content.Context;

/**
 * Screen helpers of the IM UI kit.
 */
public class UiUtils {

    /**
     * dp to whole pixels at the screen's density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
