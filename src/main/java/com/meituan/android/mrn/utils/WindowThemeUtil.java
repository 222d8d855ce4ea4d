/*
 * Window and theme helpers for an Activity hosting React Native content. They refresh React
 * Native's cached display metrics and switch the window between translucent and opaque through
 * hidden Activity methods found by reflection. They also enter or leave immersive fullscreen and
 * make the status bar transparent with dark icons. The methods are independent of each other.
 * setFullscreen and setStatusBarTransparent return early on a null activity, and the two
 * reflection helpers catch every Throwable.
 */
package com.meituan.android.mrn.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.uimanager.DisplayMetricsHolder;

import java.lang.reflect.Method;

public class WindowThemeUtil {


    /**
     * 屏幕尺寸或方向变化时，重新初始化 RN 的 DisplayMetrics
     */
    public static void refreshDisplayMetrics(Context mContext) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Orientation is taken as width >= height, for the current resources and for both cached
        // metrics.
        boolean isH1 = metrics.widthPixels >= metrics.heightPixels;
        DisplayMetrics d1 = DisplayMetricsHolder.getWindowDisplayMetrics();
        DisplayMetrics d2 = DisplayMetricsHolder.getScreenDisplayMetrics();
        if (d1 != null && d2 != null) {
            boolean isH2 = d1.widthPixels >= d1.heightPixels;
            boolean isH3 = d2.widthPixels >= d2.heightPixels;
            // Metrics are reinitialized when the cached window size differs from the current one
            // in either dimension, or when the three orientations disagree. For example, a current
            // 1080x2340 against a cached 2340x1080 window sets isW. A missing cached value always
            // reinitializes.
            boolean isW = metrics.widthPixels != d1.widthPixels || metrics.heightPixels != d1.heightPixels;
            if (isW || isH2 != isH3 || isH2 != isH1) {
                DisplayMetricsHolder.initDisplayMetrics(mContext);
            }
        } else {
            DisplayMetricsHolder.initDisplayMetrics(mContext);
        }
    }


    /**
     * 将页面由透明变成非透明
     *
     * @param activity activity
     * @return 调用成功为 true
     */
    public static boolean convertFromTranslucent(Activity activity) {
        try {
            // The method is hidden, so it is looked up with getDeclaredMethod and made accessible;
            // any failure, including its absence on a platform, yields false.
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    /**
     * 通过反射将页面变成透明
     *
     * @param activity activity
     */
    public static void convertToTranslucent(Activity activity) {
        try {
            Class<?> translucentConversionListenerClazz = null;
            Class<?>[] arrayOfClass = Activity.class.getDeclaredClasses();
            // The listener type is a nested class of Activity found by simple-name match; if
            // several match, the last one wins.
            for (Class<?> clazz : arrayOfClass) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method getActivityOptionsMethod = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptionsMethod.setAccessible(true);
            // The options from the hidden getActivityOptions are passed back unchanged, with a
            // null listener, to convertToTranslucent.
            Object mActivityOptions = getActivityOptionsMethod.invoke(activity);
            Activity.class.getDeclaredMethods();
            Method convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent", new Class[]{translucentConversionListenerClazz, ActivityOptions.class});
            convertToTranslucentMethod.setAccessible(true);
            convertToTranslucentMethod.invoke(activity, null, mActivityOptions);
        } catch (Throwable t) {
            // Failures are only printed, so the caller gets no signal of whether the conversion
            // happened.
            t.printStackTrace();
        }
    }



    private static final int THEME_FULLSCREEN = 0x100;
    private static final int DEFAULT_COLOR = Color.TRANSPARENT;

    /**
     * 进入或退出全屏
     *
     * @param activity        activity
     * @param color           额外的 SystemUiVisibility 标志，负数按 0 处理
     * @param titleBarVisible 为 true 时进入全屏并隐藏 ActionBar，否则退出全屏并显示 ActionBar
     */
    public static void setFullscreen(Activity activity, int color, boolean titleBarVisible) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        ActionBar actionBar = activity.getActionBar();

        androidx.appcompat.app.ActionBar supportActionBar = null;
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            supportActionBar = appCompatActivity.getSupportActionBar();
        }


        // Example of the clamp against Color.TRANSPARENT, which is 0: -5 becomes 0 while 0x200
        // passes through unchanged.
        color = Math.max(color, DEFAULT_COLOR);
        if (titleBarVisible) {
            // setSystemUiVisibility replaces all previous flags with this set plus the caller's
            // extra bits.
            decorView.setSystemUiVisibility((
                    0
                            | THEME_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            ) | color);

            // Both the framework and AppCompat action bars are handled because either may be null;
            // hide and show run only when the state actually changes.
            if (actionBar != null && actionBar.isShowing()) {
                actionBar.hide();
            }
            if (supportActionBar != null && supportActionBar.isShowing()) {
                supportActionBar.hide();
            }
            // layoutInDisplayCutoutMode exists from API 28. Attributes are written back only when
            // the mode changes, which avoids a redundant window update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }
            }
        } else {
            // Leaving fullscreen sets only the caller's extra bits, which clears the fullscreen
            // and immersive flags set above.
            decorView.setSystemUiVisibility(color);

            if (actionBar != null && !actionBar.isShowing()) {
                actionBar.show();
            }
            if (supportActionBar != null && !supportActionBar.isShowing()) {
                supportActionBar.show();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT) {
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                    window.setAttributes(lp);
                }
            }
        }
    }


    //透明状态栏，布局延伸到状态栏下方，状态栏图标为深色
    public static void setStatusBarTransparent(Activity activity){
        if (activity == null){
            return;
        }
        // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what
        // lets setStatusBarColor take effect; the visibility call replaces all prior flags.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
