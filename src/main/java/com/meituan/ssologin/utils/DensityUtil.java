package com.meituan.ssologin.utils;

import android.content.Context;

/**
 * dp to pixel conversion for the screen the context shows on.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
