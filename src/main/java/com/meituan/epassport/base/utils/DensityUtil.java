package com.meituan.epassport.base.utils;

import android.content.Context;

/**
 * dp to pixel conversion for the screen the context shows on.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
