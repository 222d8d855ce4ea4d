/*
 * Sets the status bar color, translucency and icon style for an Activity's window. Each public
 * entry point adds FLAG_TRANSLUCENT_STATUS and then hands the window to a private apply method.
 * That method adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, clears the translucent flag on its color and
 * dark paths, and sets the color. setDefaultStatusBar and setStatusBarAlpha darken a color with
 * blendColor before passing it to setStatusBarColor. The light-mode and style paths turn off
 * system-window fitting on the content view's first child and later ask it to reapply insets.
 */
package com.meituan.android.mrn.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.meituan.android.mrn.R;
import com.sankuai.common.utils.ColorUtils;

public final class StatusBarCompat {
    private static final int ZERO_ALPHA = 0;
    /**
     * Divisor that turns an alpha of 0 to 255 into a fraction from 0 to 1 in blendColor.
     */
    public static final float MAX_ALPHA = 0xff;
    private static final int RED_SHIFT = 16;
    private static final int ALPHA_SHIFT = 24;
    private static final int BYTE_MASK = 0xff;
    /**
     * Added before each channel is truncated to int, so non-negative values round half up.
     */
    private static final float ROUNDING_OFFSET = 0.5f;
    private static final int TRANSPARENT_COLOR = ColorUtils.parseColor("#00000000", ZERO_ALPHA);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void applyStatusBarColor(
            int color,
            Window window,
            ViewGroup mContentView
    ) {
        // The translucent flag that setStatusBarColor just added is cleared again, because
        // Window.setStatusBarColor only takes effect with the translucent flag off and system bar
        // backgrounds drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Only the first child of the content view goes to ViewCompat.setFitsSystemWindows. An empty content view
        // skips that call.
        View mStatusBarView = mContentView.getChildAt(0);
        if (mStatusBarView != null){
            ViewCompat.setFitsSystemWindows(mStatusBarView, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void applyLightStatusBar(
            boolean isDark,
            Window window,
            View mStatusBarView
    ) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (isDark) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(TRANSPARENT_COLOR);
            // Replaces all system UI visibility flags so the layout extends under the transparent
            // bar while insets stay stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // With a zero foreground, blendColor keeps TRANSPARENT_COLOR's RGB and forces full
            // alpha. Resetting visibility to 0 drops the layout flags that the other branch sets.
            window.setStatusBarColor(blendColor(TRANSPARENT_COLOR, ZERO_ALPHA));
            window.getDecorView().setSystemUiVisibility(0);
        }

        if (mStatusBarView != null) {
            // Re-dispatches window insets to the content child, whose fitsSystemWindows the caller
            // has just turned off.
            ViewCompat.requestApplyInsets(mStatusBarView);
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void applyStatusBarStyle(
            boolean isDark,
            Window window,
            View mStatusBarView
    ) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (isDark) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(TRANSPARENT_COLOR);
        } else {
            // Same coloring as in applyLightStatusBar, but the visibility flags are left for the
            // caller to set.
            window.setStatusBarColor(blendColor(TRANSPARENT_COLOR, ZERO_ALPHA));
        }

        if (mStatusBarView != null) {
            ViewCompat.requestApplyInsets(mStatusBarView);
        }
    }


    /**
     * 设置状态栏颜色
     *
     * @param activity activity
     * @param color    状态栏颜色
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarColor(Activity activity, int color) {
        final Window window = activity.getWindow();
        final ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        applyStatusBarColor(color, window, mContentView);
    }

    /**
     * 透明状态栏，并根据 isLightMode 设置布局延伸到状态栏下方
     *
     * @param activity     activity
     * @param isLightMode  为 true 时状态栏全透明且布局延伸到状态栏下方，否则恢复默认的 SystemUiVisibility
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        final Window window = activity.getWindow();
        final ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // activity and its content view must be non-null here, or this throws.
        View mStatusBarView = mContentView.getChildAt(0);
        if (mStatusBarView != null) {
            ViewCompat.setFitsSystemWindows(mStatusBarView, false);
        }
        ViewUtils.prepareActivityWindow(activity);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        applyLightStatusBar(isLightMode, window, mStatusBarView);
    }

    /**
     * 透明状态栏，6.0 及以上使用深色状态栏图标
     *
     * @param activity     activity
     * @param isLightMode  为 true 时状态栏全透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarStyle(Activity activity, boolean isLightMode) {
        if (activity == null) {
            return;
        }
        final Window window = activity.getWindow();
        final ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View mStatusBarView = mContentView.getChildAt(0);
        if (mStatusBarView != null) {
            ViewCompat.setFitsSystemWindows(mStatusBarView, false);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        ViewUtils.prepareActivityWindow(activity);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        applyStatusBarStyle(isLightMode, window, mStatusBarView);
        if (sdkInt >= Build.VERSION_CODES.M) {
            // Runs after applyStatusBarStyle and replaces every visibility flag with
            // LIGHT_STATUS_BAR alone, on API 23 and up only.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setDefaultStatusBar(Activity activity) {
        Resources resource = activity.getResources();
        int color = resource.getColor(R.color.mrn_dark_blue_background_color);

        // An alpha of 0 keeps the resource color's RGB unchanged and only forces it opaque.
        setStatusBarAlpha(activity, color, ZERO_ALPHA);
    }

    /**
     * 支持 Alpha 的状态栏
     *
     * @param activity activity
     * @param color    状态栏颜色
     * @param alpha    加深程度，0 到 255
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setStatusBarAlpha(Activity activity, int color, int alpha) {
        int deep = blendColor(color, alpha);
        setStatusBarColor(activity, deep);
    }

    /**
     * Darkens the RGB channels of {@code background} by {@code foreground} / 255
     * and returns the result fully opaque.
     */
    private static int blendColor(int background, int foreground) {
        // Example: background 0xFF808080 with foreground 64 gives bg = 191/255. Each channel
        // becomes 128 * 191/255 + 0.5 = 96.37, truncated to 96, so the result is 0xFF606060.
        float fg = (float) foreground / MAX_ALPHA;
        float bg = 1.0f - fg;

        float blendAlpha = (float) (background >> ALPHA_SHIFT & BYTE_MASK);
        float blendRed = (float) (background >> RED_SHIFT & BYTE_MASK);
        float blendGreen = (float) (background >> 8 & BYTE_MASK);
        float blendBlue = (float) (background & BYTE_MASK);

        blendAlpha = (blendAlpha * bg) + ROUNDING_OFFSET;
        blendRed = (blendRed * bg) + ROUNDING_OFFSET;
        blendGreen = (blendGreen * bg) + ROUNDING_OFFSET;
        blendBlue = (blendBlue * bg) + ROUNDING_OFFSET;

        // The blended alpha is shifted in but then overridden by OR-ing 0xFF into the top byte, so
        // the result's alpha is always 255.
        return (int) blendAlpha << ALPHA_SHIFT | (int) blendRed << RED_SHIFT
                | (int) blendGreen << 8 | (int) blendBlue | BYTE_MASK << ALPHA_SHIFT;
    }



    private StatusBarCompat() {
    }
}
