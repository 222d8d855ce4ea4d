/*
 * Converts between dp, sp and pixels using display metrics captured when the class loads, so
 * ApiPortalGlobalEnv's context must be set before first use. It also caches the status-bar height
 * and builds a per-rotation safe area from window insets stored by ConcaveScreenUtils. The
 * coordinate helpers convert a dp value at an array index to pixels and return 0 on any failure.
 */
package com.meituan.msi.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.gson.JsonArray;
import com.meituan.msi.ApiPortalGlobalEnv;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class DisplayUtil {
    private static final DisplayMetrics displayMetrics = ApiPortalGlobalEnv.getContext().getResources().getDisplayMetrics();

    private static DisplayMetrics realDisplayMetrics = new DisplayMetrics();

    /**
     * Written by getStatusBarHeight, where 0 means the height has not been computed yet.
     */
    private static int statusBarHeight;

    //可用范围的缓存，按屏幕方向
    private static final ConcurrentHashMap<Integer, Rect> rectCache = new ConcurrentHashMap<>(4);

    public static int toColor(JsonArray rgb){
        // Fewer than three entries gives 0. Three entries are read as r, g, b with alpha 255, and
        // four or more take the alpha from index 3. Each channel keeps only its low 8 bits, so 300
        // becomes 44.
        if(rgb == null || rgb.size() < 3){
            return 0;
        }
        if(rgb.size() == 3) {
            return Color.rgb(rgb.get(0).getAsInt() & 0xff,
                    rgb.get(1).getAsInt() & 0xff,
                    rgb.get(2).getAsInt() & 0xff);
        } else {
            return Color.argb(rgb.get(3).getAsInt() & 0xff,
                    rgb.get(0).getAsInt() & 0xff,
                    rgb.get(1).getAsInt() & 0xff,
                    rgb.get(2).getAsInt() & 0xff);
        }
    }

    public static int getScreenWidth() {
        return ApiPortalGlobalEnv.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int[] getScreenSize() {
        WindowManager manager = (WindowManager) ApiPortalGlobalEnv
                .getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return new int[]{point.x, point.y};
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度，像素为单位
     */
    public static int getStatusBarHeight() {
        // The first positive result is kept for the life of the process, and the system dimension
        // is read only until then.
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelOffset(resourceId);
        }
        //获取不到则默认值，25dp
        if (statusBarHeight == 0) {
            // For example, at density 3.0 the fallback is Math.round(75.0) = 75 px.
            statusBarHeight = dpToPxRounded(25);
        }
        return statusBarHeight;
    }

    /**
     * 按当前屏幕方向获取可用的安全区域，结果按方向缓存
     */
    public static Rect getSafeRect(Activity activity, int screenWidth, int screenHeight) {
        Rect rect = null;

        //获取当前屏幕方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // A rotation's rect is stored the first time it is computed and returned after that, so
        // later calls for the same rotation get the first result even with a different screenWidth
        // or screenHeight. With no window the result is null and nothing is cached, so the next
        // call tries again.
        if (rectCache.get(rotation) != null) {
            rect = rectCache.get(rotation);
        } else if (activity.getWindow() != null) {
            //异形屏，特殊处理
            if (ConcaveScreenUtils.isConcaveScreen(activity, true)) {
                //刘海屏，使用safeRect计算可见屏幕范围，需要api>=28
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    //首先获取已经存在的WindowInsets，此处有可能为null
                    WindowInsets windowInsets = ConcaveScreenUtils.getWindowInsetsMap().get(rotation);
                    // For example, 1080x2340 with a 90 px top safe inset and no other insets gives
                    // Rect(0, 90, 1080, 2340). Insets come only from ConcaveScreenUtils's map for
                    // this rotation, so a missing entry falls through to the status-bar estimate.
                    if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                        rect = new Rect(windowInsets.getDisplayCutout().getSafeInsetLeft(),
                                windowInsets.getDisplayCutout().getSafeInsetTop(),
                                screenWidth - windowInsets.getDisplayCutout().getSafeInsetRight(),
                                screenHeight - windowInsets.getDisplayCutout().getSafeInsetBottom());
                    }
                }
                if (rect == null) {
                    //取不到刘海信息时，按照旋转方向扣除状态栏高度
                    int statusBarHeight = getStatusBarHeight();
                    // Removes the status-bar height from the top for ROTATION_0, the left for 90,
                    // the bottom for 180 and the right for 270. Any other value keeps the full
                    // screen.
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            rect = new Rect(0, statusBarHeight, screenWidth, screenHeight);
                            break;
                        case Surface.ROTATION_90:
                            rect = new Rect(statusBarHeight, 0, screenWidth, screenHeight);
                            break;
                        case Surface.ROTATION_180:
                            rect = new Rect(0, 0, screenWidth, screenHeight - statusBarHeight);
                            break;
                        case Surface.ROTATION_270:
                            rect = new Rect(0, 0, screenWidth - statusBarHeight, screenHeight);
                            break;
                        default:
                            rect = new Rect(0, 0, screenWidth, screenHeight);
                            break;
                    }
                }
            } else {
                //非异形屏，为全屏
                rect = new Rect(0, 0, screenWidth, screenHeight);
            }
            // Cut-out, fallback and full-screen results are all cached under the rotation key, and
            // rect is never null here.
            rectCache.put(rotation, rect);
        }
        return rect;
    }

    public static int pxToDpCeil(int pxValue) {
        // Returns the input unchanged if the metrics are absent. For example, 100 px at density
        // 3.0 is 33.33 dp, which rounds up to 34.
        if (DisplayUtil.displayMetrics == null) {
            return pxValue;
        }
        return (int) Math.ceil((pxValue / DisplayUtil.displayMetrics.density));
    }

    public static float dpToPx(float dpValue) {
        return dpValue * DisplayUtil.displayMetrics.density;
    }

    public static int dpToPxTruncated(float dpValue) {
        // Adds 0.5 before the int cast, so positive values round half up. For example, 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dpValue * DisplayUtil.displayMetrics.density + 0.5f);
    }

    public static int dpToPxRounded(int dpValue) {
        return Math.round(DisplayUtil.displayMetrics.density * dpValue);
    }

    public static float getDoublePx(double[] coord, int index) {
        if (coord == null) {
            return 0;
        }
        try {
            // Any failure reading the index, such as an index out of range or a non-numeric
            // element, is caught and gives 0. The getJsonPx, getGsonPx and rounded variants below
            // follow the same rule.
            return DisplayUtil.dpToPx((float) coord[index]);
        } catch (Exception e) {

        }
        return 0;
    }

    public static float getJsonPx(JSONArray coord, int index) {
        if (coord == null) {
            return 0;
        }
        try {
            return DisplayUtil.dpToPx((float) coord.getDouble(index));
        } catch (Exception e) {

        }
        return 0;
    }

    public static float getGsonPx(JsonArray coord, int index) {
        if (coord == null) {
            return 0;
        }
        try {
            return DisplayUtil.dpToPx((float) coord.get(index).getAsDouble());
        } catch (Exception e) {

        }
        return 0;
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getTitleBarHeight(Context context) {
        // Status-bar height plus 45 dp. At density 3.0 with a 75 px status bar, that is 75 + 135 =
        // 210.
        return DisplayUtil.getStatusBarHeight() + DisplayUtil.dpToPxRounded(45);
    }

    public static int getRealScreenHeight() {
        // Stays 0 until updateRealMetrics has run at least once.
        return realDisplayMetrics.heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return DisplayUtil.displayMetrics.widthPixels;
    }

    public static int intDpToPxTruncated(int dp) {
        // Drops the fraction, so 3 dp at density 2.75 is 8.25, which gives 8.
        return (int) (DisplayUtil.displayMetrics.density * dp);
    }

    public static int dpToPxRoundedInt(float dpValue) {
        return Math.round(DisplayUtil.dpToPx(dpValue));
    }

    public static int getJsonPxRounded(JSONArray coord, int index) {
        if (coord == null) {
            return 0;
        }
        try {
            return Math.round(DisplayUtil.dpToPx((float) coord.getDouble(index)));
        } catch (Exception e) {

        }
        return 0;
    }

    public static int getGsonPxRounded(JsonArray coord, int index) {
        if (coord == null) {
            return 0;
        }
        try {
            return Math.round(DisplayUtil.dpToPx((float) coord.get(index).getAsDouble()));
        } catch (Exception e) {

        }
        return 0;
    }

    public static void updateRealMetrics(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        // Fills the shared realDisplayMetrics in place, which getRealScreenHeight then reads.
        defaultDisplay.getRealMetrics(realDisplayMetrics);
    }

    public static int spToPx(float spValue) {
        // Uses scaledDensity, which includes the user's font scale, and rounds half up like
        // dpToPxTruncated.
        return (int) (spValue * DisplayUtil.displayMetrics.scaledDensity + 0.5f);
    }

    public static int dpToPxInt(float dpValue) {
        // Truncates toward zero, so 1.5 dp at density 3.0 is 4.5, which gives 4.
        return (int) DisplayUtil.dpToPx(dpValue);
    }

    public static float pxToDp(float px) {
        return px / DisplayUtil.displayMetrics.density;
    }

}
