// The IM SDK base module's screen metrics helpers.
package com.sankuai.xm.base.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class PhoneHelper {

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The screen's width and height in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** dp in whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp2px(context, dp));
    }
}
