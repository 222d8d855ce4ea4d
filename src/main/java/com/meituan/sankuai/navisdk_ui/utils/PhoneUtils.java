/*
 * Converts between dp and pixels and reads screen sizes for the map UI. Methods without a context
 * parameter use UIAbbr.getAppContext(), and metrics() falls back to the system's display metrics
 * when a context is null, so the size methods built on metrics() still return a value without one.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕、尺寸相关的换算工具
 */
public class PhoneUtils {

    /**
     * Resources.getSystem() describes the whole display with system defaults, not this app's
     * configuration.
     */
    private static DisplayMetrics metrics(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    private static Context appContext() {
        return UIAbbr.getAppContext();
    }

    public static float getDensity() {
        return metrics(appContext()).density;
    }

    /**
     * 屏幕缩放比例，即逻辑密度
     */
    public static float getScreenScale() {
        return getDensity();
    }

    public static int dp2px(float dp) {
        return dp2px(appContext(), dp);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds positive results to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5, so 28; a negative result truncates toward zero instead.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        // No rounding here, unlike dp2px.
        return px / metrics(context).density;
    }

    /**
     * 按资源id取尺寸（像素）
     */
    public static float getDimension(int dimenId) {
        return appContext().getResources().getDimension(dimenId);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth(View view) {
        return getScreenWidth(view != null ? view.getContext() : null);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * 屏幕对角线长度（像素）
     */
    public static int getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        // The squares are taken as doubles; 1080 by 1920 gives sqrt(4852800) ≈ 2202.9, truncated
        // to 2202.
        return (int) Math.sqrt((double) dm.widthPixels * dm.widthPixels + (double) dm.heightPixels * dm.heightPixels);
    }

    public static int getViewHeight(View view) {
        return view != null ? view.getHeight() : 0;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) return 0;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, and the method then returns
        // 0.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    public static int getNavigationBarHeight(View view) {
        if (view == null) return 0;
        Resources resources = view.getResources();
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Reads the platform's dimen value, not a measurement of a visible bar.
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 纯文本地图图标的最大宽度：屏幕宽度的一半
     */
    public static int getTextMarkerMaxWidth(Context context) {
        // Integer division: a 1081-pixel-wide screen gives 540.
        return getScreenWidth(context) / 2;
    }

    public static double distance(Point from, Point to) {
        if (from == null || to == null) return 0;
        double dx = from.x - to.x;
        double dy = from.y - to.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double distance(PointF from, PointF to) {
        if (from == null || to == null) return 0;
        // The differences stay float and are widened to double only inside the square root.
        float dx = from.x - to.x;
        float dy = from.y - to.y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
