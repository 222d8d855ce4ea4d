package com.meituan.passport.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Small helpers of the sign-in screens.
 */
public final class Utils {

    private Utils() {
    }

    /** The string, or "" where there is no context. */
    public static String getString(Context context, int resId) {
        return context == null ? "" : context.getString(resId);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
