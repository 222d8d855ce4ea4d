/*
 * Display helpers: finds the default display through an Activity's own window manager or through
 * the system service, reads the screen width and height from it, and converts between dp and px
 * using the SDK's density value.
 */
package com.sankuai.meituan.mapsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.sankuai.meituan.mapsdk.maps.DensityUtils;

/**
 * 提供SDK UI相关工具类，如:UI 偏移
 *
 * @hide
 */
public final class UIUtil {

    /**
     * Always throws, so the class cannot be instantiated.
     */
    public UIUtil() {
        throw new UnsupportedOperationException("Utility classes should not be constructed.");
    }

    /**
     * The context must not be null, since a non-Activity context is asked for the system service
     * directly. The result is null when no window manager is available.
     */
    public static Display getDisplay(Context context) {
        Display display = null;
        final WindowManager wmgr;
        if (context instanceof Activity) {
            wmgr = ((Activity) context).getWindowManager();
        } else {
            wmgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (wmgr != null) {
            //noinspection deprecation
            display = wmgr.getDefaultDisplay();
        }
        return display;
    }

    /**
     * Returns 0 when no display can be found. Display.getSize reports the size usable by the app,
     * which can leave out system decorations.
     */
    public static int getScreenHeight(Context context) {
        final Display display = getDisplay(context);
        final Point point = new Point();
        if (display != null) {
            display.getSize(point);
            return point.y;
        }
        return 0;
    }

    public static int getScreenWidth(Context context) {
        final Display display = getDisplay(context);
        final Point point = new Point();
        if (display != null) {
            display.getSize(point);
            return point.x;
        }
        return 0;
    }

    /**
     * 返回值为diff像素值
     *
     * @param diffDp 这里要差值量纲为dp
     * @return 返回分辨率差值diff像素值
     */
    public static int dpToPx(float diffDp) {
        // The cast cuts off the fraction instead of rounding. For example, 1.3dp at density 1.5
        // gives 1.95, which becomes 1px.
        return (int) (diffDp * DensityUtils.getDensity());
    }

    /**
     * 返回值为diff dp值
     *
     * @param diffPx 这里要差值量纲为px
     * @return 返回分辨率差值diff dp值
     */
    public static float pxToDp(float diffPx) {
        // There is no rounding here, so the result keeps its fraction. For example, 3px at density
        // 2 gives 1.5dp.
        return (diffPx / DensityUtils.getDensity());
    }
}
