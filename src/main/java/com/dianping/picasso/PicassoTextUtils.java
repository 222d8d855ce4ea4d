package com.dianping.picasso;

import android.content.Context;

/**
 * Text sizing helpers for Picasso views.
 */
public class PicassoTextUtils {

    /** Pixels to whole dips, rounded to the nearest. */
    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
