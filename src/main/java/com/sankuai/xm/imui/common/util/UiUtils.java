package com.sankuai.xm.imui.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Screen helpers of the IM UI kit.
 */
public class UiUtils {

    /**
     * The application context, set when the UI kit starts.
     */
    public static Context appContext;

    /**
     * dp to whole pixels at the screen's density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The screen's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The screen's height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whether the activity's window asks for its layout to be resized around the soft keyboard
     * (adjustResize).
     */
    public static boolean isLayoutAdjustable(Activity activity) {
        int adjust = activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        return adjust == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }
}
