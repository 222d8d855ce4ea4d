/*
 * Measures screen and navigation-bar sizes in pixels and decides whether a device-specific
 * navigation bar takes up space. getSystemNavigationBarHeight is the main path: it returns 0
 * unless the screen is long, then reads a per-brand settings value through getNavigationBarMode.
 * With mode 0 it uses the system navigation_bar_height dimension directly; with mode -1 it first
 * compares the real and app-visible screen heights. Brand checks use the lowercased Build.BRAND
 * captured at class load, except Xiaomi, which matches Build.MANUFACTURER. Pixel conversions scale
 * by the system display density rather than the context's.
 */
package com.meituan.msi.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.meituan.msi.log.ApiLog;

/**
 * @noinspection ALL
 */
public class SystemInfoUtils {
    /**
     * Read once from system resources at class load; dpToPx always scales by this value, even when
     * a context has a different density.
     */
    public static final float screenDensity = Resources.getSystem().getDisplayMetrics().density;
    private static final String deviceBrand=Build.BRAND.toLowerCase();
    /**
     * 获取导航栏高度
     *
     * @param context
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int result = 0;
        // Looks up the framework dimension by name. A result of 0 means it does not exist, and the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
            //只有当密度不一致的时候，我们才进行转换
            if (screenDensity != context.getResources().getDisplayMetrics().density) {
                // Re-expresses the height in system-density pixels: 126 px at context density 3.0
                // is 42 dp, which at system density 2.75 gives (int)(115.5 + 0.5) = 116 px.
                return dpToPx(pxToDp(context, result));
            }
        }
        return result;
    }

    /**
     * 系统虚拟按键是否显示
     *
     * @param context
     * @return
     */
    public static boolean isNavigationBarShown(Context context) {
        // Real metrics cover the whole display including system bars, while the resource metrics
        // cover the app-visible area, so their difference is the space the bars take.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        realDisplayMetrics.setTo(context.getResources().getDisplayMetrics());
        windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        int navHeight = getNavigationBarHeight(context);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenHeight = adjustScreenHeight(context, realDisplayMetrics.heightPixels, screenHeight, navHeight);
        // Example: real height 2400, visible 2274 and bar 126 give 126 >= 126, so the bar counts
        // as shown. With force_fsg_nav_bar set, the visible height becomes 2400 and the result is
        // false.
        return shouldShowNavigationBar(realDisplayMetrics.heightPixels, screenHeight, navHeight);
    }

    /**
     * @param context
     * @return
     */
    public static int getRealScreenHeight(Context context) {
        // getRealMetrics includes system decorations such as the navigation bar, unlike getMetrics
        // in getScreenHeight.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕的宽度
     *
     * @param context
     * @return
     */
    public static int getRealScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Only mode 0 and mode -1 can yield a height. Any other value from getNavigationBarMode, such
     * as 1 from an enabled gesture setting, yields 0.
     */
    public static int getSystemNavigationBarHeight(@NonNull Context context) {
        if (context == null) {
            ApiLog.log("SystemInfoUtils getSystemNavigationBarHeight context param is null");
            return 0;
        } else if (!isLongScreen(context)) {
            return 0;
        } else {
            int type = getNavigationBarMode(context);
            if (type == 0) {
                return getNavigationBarHeight(context);
            } else if (type == -1) {
                // Mode -1 means the brand setting gives no answer, so visibility is inferred from
                // the screen heights.
                if (!isNavigationBarShown(context))
                    return 0;
                else
                    return getNavigationBarHeight(context);

            } else {
                return 0;
            }
        }
    }

    //屏幕的长宽比是否超过1.86，是长屏幕
    private static boolean isLongScreen(Context ctx) {
        // Below Android N (API 24) every screen counts as not long, so
        // getSystemNavigationBarHeight returns 0 there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        int i = getRealScreenWidth(ctx);
        int j = getRealScreenHeight(ctx);
        float width, height;
        if (i < j) {
            width = i;
            height = j;
        } else {
            width = j;
            height = i;
        }
        // The ratio of long side to short side does not depend on orientation: 1080x2340 gives
        // about 2.17 (long), while 1080x1920 gives about 1.78 (not long).
        return  (height / width >= 1.86F);
    }

    /**
     * 按品牌读取导航栏模式：0 时直接使用导航栏高度，-1 时根据屏幕高度判断导航栏是否显示
     */
    public static int getNavigationBarMode(Context ctx) {
        // Checks run in order and the first matching brand wins. Xiaomi and unknown brands get -1,
        // Google devices always get 0, and the rest return a value read from system settings.
        if (isVivoDevice()) {
            return getGestureOn(ctx);
        } else if (isOppoOrRealme()) {
            return getHideNavigationBarEnable(ctx);
        } else if (isXiaomiDevice()) {
            return -1;
        } else if (isHuaweiOrHonor()) {
            return getNavigationBarIsMin(ctx);
        } else if (isOnePlusDevice()) {
            return getNavigationMode(ctx);
        } else if (isSamsungDevice()) {
            return getHideBarEnabled(ctx);
        } else if (isSmartisanDevice()) {
            return getTriggerMode(ctx);
        } else if (isNokiaDevice()) {
            return getSwipeUpSwitch(ctx);
        } else if (isGoogleDevice()) {
            return 0;
        } else {
            return -1;
        }
    }

    public static int getSwipeUpSwitch(Context context) {
        // Returns 1 when either the swipe-up setting or the hideable-bar setting is on, and 0 when
        // both are off or absent.
        boolean value1 = Settings.Secure.getInt(context.getContentResolver(), "swipe_up_to_switch_apps_enabled", 0)
                != 0;
        boolean value2 = Settings.System.getInt(context.getContentResolver(), "navigation_bar_can_hiden", 0) != 0;
        boolean sort = value1 || value2;
        return sort ? 1 : 0;
    }

    private static int getNavigationMode(Context context) {
        int systemNavModeVariation = Settings.Secure.getInt(
                context.getContentResolver(),
                "navigation_mode",
                0);
        // Mode 2 with on-screen nav keys enabled is reported as 0, so the full bar height is used;
        // any other value is returned unchanged.
        if (systemNavModeVariation == 2) {
            boolean hasNavigationKey = Settings.System.getInt(
                    context.getContentResolver(),
                    "buttons_show_on_screen_navkeys",
                    0) != 0;
            if (hasNavigationKey) {
                return 0;
            }
        }
        return systemNavModeVariation;
    }


    //px转dp
    public static int pxToDp(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest dp for positive values; for
        // example, 126 / 3.0 + 0.5 gives 42.
        return (int) (pxValue / scale + 0.5);
    }

    /**
     * 三星手机使用
     *
     * @param context
     * @return
     */
    public static int getHideBarEnabled(Context context) {
        // Each of these settings readers returns 0 when the key is absent, and
        // getSystemNavigationBarHeight treats 0 as showing the full bar height.
        return Settings.Global.getInt(context.getContentResolver(), "navigationbar_hide_bar_enabled", 0);
    }

    /**
     * Smartisan 手机方案
     *
     * @param context
     * @return
     */
    public static int getTriggerMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "navigationbar_trigger_mode", 0);
    }

    /**
     * 用于 Vivo 手机获取， 为 0 表示需要显示虚拟按键
     */
    public static int getGestureOn(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0);
    }

    public static int getForceFsgNavBar(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0);
    }

    /*
     *为0 需要显示   为1不需要显示
     * */
    public static int getHideNavigationBarEnable(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "hide_navigationbar_enable", 0);
    }

    public static int dpToPx(int dpValue) {
        // Scales by the system density captured at class load, not by any context's density; 42 dp
        // at 2.75 gives 116 px.
        return (int) (dpValue * screenDensity + 0.5f);
    }

    public static int getNavigationBarHeightCompat(Context context) {
        return getNavigationBarHeight(context);
    }

    private static int adjustScreenHeight(Context context, int realScreenHeight, int height, int navigationBarHeight) {
        // Adds the bar height to the visible height only when force_fsg_nav_bar is set and the sum
        // does not exceed the real height. shouldShowNavigationBar then sees no gap left for the
        // bar.
        if (getForceFsgNavBar(context) != 0 && navigationBarHeight >= 0 && height + navigationBarHeight <= realScreenHeight) {
            height += navigationBarHeight;
        }
        return height;
    }

    //是否显示虚拟按键
    private static boolean shouldShowNavigationBar(int realHeight, int height, int navigationBarHeight) {
        // A bar height of 0 always means not shown, whatever the height difference.
        return navigationBarHeight > 0 && realHeight - height >= navigationBarHeight;
    }

    //判断是否是 Google 的设备
    public static boolean isGoogleDevice() {
        // Matches a substring of the lowercased brand, so any brand string containing the name
        // also matches.
        return  deviceBrand.contains("google");
    }

    //判断是否是华为或荣耀的设备
    public static boolean isHuaweiOrHonor() {
        return  deviceBrand.contains("huawei")||deviceBrand.contains("honor");
    }

    private static int getNavigationBarIsMin(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
    }

    public static boolean isNavigationBarMin(Context context){
        // True when navigationbar_is_min is 0 or absent, the same value for which
        // getNavigationBarMode reports mode 0.
        return getNavigationBarIsMin(context)==0;
    }

    //判断是否是 Nokia 的设备
    public static boolean isNokiaDevice() {
        return  deviceBrand.contains("nokia");
    }

    //判断是否是 OnePlus 的设备
    public static boolean isOnePlusDevice() {
        return  deviceBrand.contains("oneplus");
    }

    //判断是否是 OPPO 或者 realme 的设备
    public static boolean isOppoOrRealme() {
        return  deviceBrand.contains("oppo")||deviceBrand.contains("realme");
    }

    //判断是否是三星的设备
    public static boolean isSamsungDevice() {
        return  deviceBrand.contains("samsung");
    }

    //判断是不是锤子
    public static boolean isSmartisanDevice() {
        return  deviceBrand.contains("smartisan");

    }

    //判断是不是 vivo 的设备
    public static boolean isVivoDevice() {
        return  deviceBrand.contains("vivo");

    }

    //判断是不是 小米 的设备
    public static boolean isXiaomiDevice(){
        // Unlike the other brand checks, this uses an exact, case-insensitive match on the
        // manufacturer rather than a substring of the brand.
        return android.os.Build.MANUFACTURER.toLowerCase().equals("xiaomi");
    }

}
