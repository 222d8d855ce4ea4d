package com.dianping.picasso;

import android.content.Context;

/**
 * Unit helpers for Picasso views: Picasso templates lay out in dp, the views measure in px.
 */
public class PicassoUtils {

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
