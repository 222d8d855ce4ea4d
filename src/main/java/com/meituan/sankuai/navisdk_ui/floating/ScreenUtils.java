/*
 * Static screen helpers. Density, dp/px conversion and screen size come from the display metrics
 * of the application context supplied by NaviInit. The lock and screen-on checks use system
 * services from the context passed in. Density is read once and cached, and both conversions use
 * the cached value.
 */
package com.meituan.sankuai.navisdk_ui.floating;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.meituan.sankuai.navisdk.init.NaviInit;
import com.sankuai.andytools.LogUtils;

/**
 * @description: 屏幕工具方法
 **/
public class ScreenUtils {

    public static final String TAG = "ScreenUtils";
    /**
     * Zero means not read yet; getDensity fills it on first use.
     */
    private static float density;

    /* 获取屏幕的密度, 用于 dp 、px 的转换 */
    public static float getDensity() {
        // Cached on first use, so later calls keep the first value even if the display metrics
        // change.
        if (density == 0) {
            density = getAppContext().getResources().getDisplayMetrics().density;
        }

        return density;
    }

    /* 获取屏幕宽高 */
    public static Point getScreenSize() {
        DisplayMetrics displayMetrics = getAppContext().getResources().getDisplayMetrics();
        // A new Point is built on each call; the height and width getters below rebuild it each
        // time.
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /* 通过系统的 KeyguardManager.inKeyguardRestrictedInputMode() 判断是否处于锁屏状态 */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service is treated as unlocked.
        if (keyguardManager == null) {
            return false;
        }
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /*判断是否点亮屏幕：任一显示设备未关闭即视为亮屏*/
    public static boolean isScreenOn(Context context) {
        // Any failure, including a missing DisplayManager, is logged and reported as screen off. A
        // device with no displays is also reported as off.
        try {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();
            for (Display display : displays) {
                if (display.getState() != Display.STATE_OFF) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.logObject(TAG, e);
        }
        return false;
    }

    /**
     * dp 转 px
     */
    public static int dp2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to nearest, e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * getDensity() + 0.5f);
    }

    /**
     * px 转 dp
     */
    public static int px2dp(float pxValue) {
        // The same rounding the other way: 28 px at density 2.75 gives 10.18 + 0.5, cast to 10 dp.
        return (int) (pxValue / getDensity() + 0.5f);
    }

    private static Context getAppContext() {
        return NaviInit.getContext();
    }

    public static int getScreenHeight() {
        return getScreenSize().y;
    }

    public static int getScreenWidth() {
        return getScreenSize().x;
    }

}
