package com.dianping.picasso;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Unit helpers for Picasso views: Picasso templates lay out in dp, the views measure in px.
 */
public class PicassoUtils {

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The screen's width in px: the whole display with {@code real}, else the app's window area. */
    public static int getScreenWidthPixels(Context context, boolean real) {
        return screenMetrics(context, real).widthPixels;
    }

    /** The screen's height in px: the whole display with {@code real}, else the app's window area. */
    public static int getScreenHeightPixels(Context context, boolean real) {
        return screenMetrics(context, real).heightPixels;
    }

    private static DisplayMetrics screenMetrics(Context context, boolean real) {
        if (!real) {
            return context.getResources().getDisplayMetrics();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
