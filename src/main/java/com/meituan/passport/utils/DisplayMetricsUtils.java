/*
 * Works out the navigation bar height actually on screen by comparing the app's display metrics
 * with the physical display's real metrics. The bar's nominal size comes from the system dimen
 * resource. The app-visible height is widened when the force_fsg_nav_bar global setting is on, and
 * the bar counts only if the remaining gap is at least its nominal size. Both metrics fields are
 * static and overwritten on every call.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayMetricsUtils {
    private static DisplayMetrics defaultMetrics;
    private static DisplayMetrics realMetrics;

    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }

        initMetrics(context);

        int navigationBarHeight = getNavigationBarResHeight(context);

        int defaultHeight = defaultMetrics.heightPixels;
        // 根据 force_fsg_nav_bar 设置调整显示高度
        int realHeightAvailable = adjustForFsgNavBar(context, realMetrics.heightPixels, defaultHeight, navigationBarHeight);

        // Example: real 2340, app 2214 and bar 126 give a gap of 126, so 126 is returned; with the
        // setting on, the app height becomes 2340, the gap is 0 and the result is 0.
        return hasNavigationBar(realMetrics.heightPixels, realHeightAvailable, navigationBarHeight) ? navigationBarHeight : 0;
    }

    private static int adjustForFsgNavBar(Context context, int displayAvailableHeight, int realHeightAvailable, int navigationBarHeight) {
        try {
            int fsgIsOn = Settings.Global.getInt(context.getContentResolver(),
                    "force_fsg_nav_bar", 0 /*default value */);

            if (fsgIsOn != 0) {
                if (navigationBarHeight >= 0) {
                    final int extendHeight = realHeightAvailable + navigationBarHeight;
                    if (extendHeight <= displayAvailableHeight) {
                        return extendHeight;
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtil.failIfDebugException(throwable);
        }

        return realHeightAvailable;
    }

    private static int getNavigationBarResHeight(Context context) {
        if (context == null) {
            return 0;
        }

        try {
            int navigationBarHeight = 0;
            // getIdentifier returns 0 when the resource is absent, which leaves the height at 0.
            final int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resId > 0) {
                navigationBarHeight = context.getResources().getDimensionPixelSize(resId);
            }
            return navigationBarHeight;
        } catch (Throwable throwable) {
            LogUtil.failIfDebugException(throwable);
        }

        return 0;
    }

    private static void initMetrics(Context context) {
        defaultMetrics = context.getResources().getDisplayMetrics();

        realMetrics = new DisplayMetrics();
        realMetrics.setTo(defaultMetrics);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
    }

    private static boolean hasNavigationBar(int heightPixels, int realHeightAvailable, int navigationBarHeight) {
        return (navigationBarHeight > 0) && (heightPixels - realHeightAvailable >= navigationBarHeight);
    }
}
