/*
 * Configures an Activity's status bar: its color, its transparency, whether its icons are dark,
 * and how the title and content views are padded to clear it. Public entry points change window
 * flags and system UI visibility bits directly. On API 23 and later, dark icons use the platform
 * light-status-bar flag. On older systems, the code picks a ROM-specific helper from
 * DeviceUtils.getRomType. Those helpers set vendor flags through reflection, and each returns
 * false when its fields or methods are missing. Colored bars are first blended toward black with
 * an alpha, and icons turn dark only when the theme color passes isLightColor.
 */
package com.meituan.ssologin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class StatusBarUtil {
    /**
     * Bound to the main looper, so icon updates posted from setStatusBarColorAndMode run on the UI
     * thread whichever thread queued them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // alpha 是 8 位的，最大 16 进制是 FF,也就是 255, 转换为 float 1.0
    public static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    /**
     * Sets or clears the Flyme dark-icon bit in the window's private flag field. It returns true
     * only if every reflective lookup and write succeeds.
     */
    private static boolean setMeizuDarkStatusBarIcon(Window window, boolean darkIcon) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkIconFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkIconFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag field is static, so it is read with a null target, while meizuFlags is
                // read from this window's own LayoutParams instance.
                int bit = darkIconFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited LayoutParams only take effect once they are written back to the
                // window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                // 非 Flyme 系统没有这些字段
            }
        }
        return result;
    }

    /**
     * Calls the MIUI window's setExtraFlags through reflection. It returns false when the class,
     * field or method is not found; the callers in this class ignore that result.
     */
    private static boolean setMiuiDarkStatusBar(Activity activity, boolean darkStatusBar) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field miuiFlags = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                int darkModeFlag = miuiFlags.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes (value, mask): passing the flag as both sets the dark-mode
                // bit, and passing 0 with the flag as mask clears only that bit.
                if (darkStatusBar) {
                    //状态栏亮色且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                // 非 MIUI 系统没有这些类和方法
            }
        }
        return result;
    }

    /**
     * Unlike the API 23+ branch of setStatusBarDarkIcons, this ORs into the current visibility, so
     * other system UI bits already set are kept.
     */
    private static void setDarkIconForWindow(Window window, boolean dark) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dark) {
                uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else {
            // Below API 23 the platform constant is not used; the class constant
            // STATUS_BAR_LIGHT_FLAG is toggled instead.
            if (dark) {
                uiOptions |= STATUS_BAR_LIGHT_FLAG;
            } else {
                uiOptions &= ~STATUS_BAR_LIGHT_FLAG;
            }
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    private static final int STATUS_BAR_LIGHT_FLAG = 0x10;


    /**
     * getIdentifier returns 0 when the dimen is absent, and getDimensionPixelSize then throws
     * Resources.NotFoundException rather than returning 0.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }


    /**
     * 设置状态栏的颜色和透明度 <br>
     * 浅色状态栏时再设置深色的状态栏文字 <br>
     *
     * @param activity    需要设置的 activity
     * @param theme_color 状态栏颜色
     * @param status_bar_alpha 状态栏透明度,0-255
     * @param shouldForeGroundDark 传给 setStatusBarDarkIcons 的参数
     */
    public static void setStatusBarColorAndMode(Activity activity, @ColorInt int theme_color, int status_bar_alpha, boolean shouldForeGroundDark) {
        // The platform applies setStatusBarColor only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // set and FLAG_TRANSLUCENT_STATUS is clear, hence these two calls come first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(blendColorWithAlpha(theme_color, status_bar_alpha));

        // Icons are switched only for light colors; a dark color leaves any earlier icon state
        // untouched. postAtFrontOfQueue makes the change run ahead of other pending main-thread
        // messages, but still after this method returns.
        if (isLightColor(theme_color)) {
            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    setStatusBarDarkIcons(activity, shouldForeGroundDark);
                }
            });
        }
    }

    /**
     * Grows the title's parent bar to hold the status bar, pads the title down, then lets the
     * layout extend behind a transparent status bar.
     */
    public static void padTitleBarBelowStatusBar(Activity activity) {
        ViewGroup title = activity.findViewById(android.R.id.title);
        // add padding
        int statusHeight = StatusBarUtil.getStatusBarHeight(activity);
        // The bar is resized only when the status bar is not exactly 24dp. Example: at density
        // 2.75 and a 66px status bar, 24dp is also 66px, so no resize happens; with an 80px bar,
        // the height becomes 132 + 80 = 212px.
        if (title != null && statusHeight != dp2px(activity, 24) && title.getParent() != null) {
            ViewGroup actionBar = (ViewGroup) title.getParent();

            ViewGroup.LayoutParams lp = actionBar.getLayoutParams();
            if (lp != null) {
                lp.height = dp2px(activity, 48) + statusHeight;
            }
            actionBar.setLayoutParams(lp);
        }
        if (title != null) {
            title.setPadding(0, statusHeight, 0, 0);
        }
        setImmersiveStatusBarFlags(activity);
    }

    // 透明状态栏，并使用深色状态栏文字
    public static void setTransparentStatusBar(Activity activity) {
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar, and the
        // insets stay stable when system bars show or hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // Draw the background behind the system bars.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // On API 23+ this replaces the whole visibility value with LAYOUT_FULLSCREEN |
        // LIGHT_STATUS_BAR, so LAYOUT_STABLE set just above is dropped.
        setLightStatusBar(activity);
    }

    // 给 title 加上状态栏高度的 padding，content 适应系统窗口
    private static void setTitleAndContentPadding(Activity activity) {
        ViewGroup title = activity.findViewById(android.R.id.title);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (title != null) {
            // add padding
            int statusHeight = StatusBarUtil.getStatusBarHeight(activity);
            if (statusHeight != dp2px(activity, 24) && title.getParent() != null) {
                ViewGroup actionBar = (ViewGroup) title.getParent();

                ViewGroup.LayoutParams lp = actionBar.getLayoutParams();
                if (lp != null) {
                    lp.height = dp2px(activity, 48) + statusHeight;
                }
                actionBar.setLayoutParams(lp);

            }
            title.setPadding(0, statusHeight, 0, 0);
        }
        // fitsSystemWindows makes the content frame pad itself by the system insets, and
        // clipToPadding keeps children from drawing into that padded strip.
        content.setFitsSystemWindows(true);
        content.setClipToPadding(true);
    }

    // 把 layout 项移到状态栏下面
    @Deprecated
    public static void setTranslucentLayout(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setTitleAndContentPadding(activity);
    }

    @Deprecated
    public static void setTranslucentDrawer(Activity activity, DrawerLayout drawerLayout) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Assumes child 0 is the main content and child 1 is the drawer menu, and that both are
        // ViewGroups; otherwise the casts fail. Only the content container fits system windows.
        ViewGroup contentContainer = (ViewGroup) drawerLayout.getChildAt(0);
        contentContainer.setFitsSystemWindows(true);
        contentContainer.setClipToPadding(true);
        ViewGroup menu = (ViewGroup) drawerLayout.getChildAt(1);
        menu.setFitsSystemWindows(false);
        drawerLayout.setFitsSystemWindows(false);
    }

    /**
     * 透明窗口，再给 title 和 content 设置 padding
     */
    public static void setTranslucentStatusBar(Activity activity) {
        setTransparentWindow(activity);
        setTitleAndContentPadding(activity);
    }

    /**
     * Makes the status bar transparent over a DrawerLayout and offsets the content by hand instead
     * of using fitsSystemWindows, which is switched off on all three views.
     */
    public static void setDrawerTransparentStatusBar(Activity activity, DrawerLayout drawerLayout) {
        // 设置透明状态栏
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);


        ViewGroup contentContainer = (ViewGroup) drawerLayout.getChildAt(0);
        // Only when the content container is not a LinearLayout is its second child pushed down by
        // the status bar height; a LinearLayout is left unpadded here.
        if (!(contentContainer instanceof LinearLayout)) {
            if (contentContainer.getChildAt(1) != null) {
                contentContainer.getChildAt(1).setPadding(0, getStatusBarHeight(activity), 0, 0);
            }
        }

        ViewGroup menu = (ViewGroup) drawerLayout.getChildAt(1);

        drawerLayout.setFitsSystemWindows(false);
        contentContainer.setFitsSystemWindows(false);
        contentContainer.setClipToPadding(true);
        menu.setFitsSystemWindows(false);
    }

    /**
     * 布局延伸到状态栏下面，状态栏透明
     */
    public static void setImmersiveStatusBarFlags(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // Draw the background behind the system bars.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    // 清除状态栏的深色文字
    public static void setStatusBarDarkMode(Activity activity, boolean darkMode) {
        // On API 23+ the visibility is overwritten with LAYOUT_FULLSCREEN or 0, which clears
        // LIGHT_STATUS_BAR along with any other bits. Older systems use the ROM helpers with false
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(darkMode ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            if (darkMode) {
                Window window = activity.getWindow();
                int visibility = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.getDecorView().setSystemUiVisibility(visibility);
            }
            // ROM types 1, 4 and 6 route to the MIUI, Flyme and generic-flag helpers; any other
            // type leaves the icons unchanged.
            int deviceInfo = DeviceUtils.getRomType(activity);
            if (deviceInfo == 1) {
                setMiuiDarkStatusBar(activity, false);
            } else if (deviceInfo == 4) {
                setMeizuDarkStatusBarIcon(activity.getWindow(), false);
            } else if (deviceInfo == 6) {
                setDarkIconForWindow(activity.getWindow(), false);
            }
        }
    }

    // 将状态栏的文字颜色改成深色
    public static void setStatusBarDarkIcons(Activity activity, boolean invert) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // invert only decides whether LAYOUT_FULLSCREEN is added; LIGHT_STATUS_BAR is always
            // set, and the result replaces the previous visibility.
            int value = (invert ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0) | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(value);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            if (invert) {
                Window window = activity.getWindow();
                int visibility = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.getDecorView().setSystemUiVisibility(visibility);
            }
            int deviceInfo = DeviceUtils.getRomType(activity);
            if (deviceInfo == 1) {
                setMiuiDarkStatusBar(activity, true);
            } else if (deviceInfo == 4) {
                setMeizuDarkStatusBarIcon(activity.getWindow(), true);
            } else if (deviceInfo == 6) {
                setDarkIconForWindow(activity.getWindow(), true);
            } else {
                // When no ROM-specific path matches, the icons are left alone and the bar is
                // painted a fixed opaque grey instead.
                activity.getWindow().setStatusBarColor(0xffaaaaaa);
            }
        }
    }

    /*透明状态栏，半透明导航栏*/
    public static void setTransparentWindow(Activity activity) {
        // Only the status bar becomes fully transparent; FLAG_TRANSLUCENT_NAVIGATION leaves the
        // navigation bar with the system's translucent scrim.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    // ---------------------------------------------- utils --------------------------------------

    /**
     * Blend {@code color} and {@code alpha} and return a new opaque color.
     *
     * @param color The color to blend with alpha.
     * @param alpha 0 - 255
     */
    private static int blendColorWithAlpha(@ColorInt int color, int alpha) {
        // Scales each RGB channel by (1 − alpha/255) and rounds it, then forces full opacity; the
        // input's own alpha byte is discarded. Example: 0x3366FF with alpha 112 gives a factor of
        // about 0.5608, and the result is 0xFF1D398F. Alpha 0 keeps the color unchanged, and alpha
        // 255 gives black.
        float alphaPercentage = 1.0f - alpha / 255.0f;
        int red = (int) (((color & 0x00FF0000) >> 16) * alphaPercentage + 0.5);
        int green = (int) (((color & 0x0000FF00) >> 8) * alphaPercentage + 0.5);
        int blue = (int) (((color & 0x000000FF) >> 0) * alphaPercentage + 0.5);
        return (255 << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. Example: 24dp at density 2.75 is
     * 66.0 + 0.5, which gives 66.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A weighted channel sum of at least 192 counts as light. White scores about 252.7 and passes,
     * while pure green (0,255,0) scores about 147.4 and does not.
     */
    public static final boolean isLightColor(int color) {
        return Color.red(color) * 0.299f + Color.green(color) * 0.578f + Color.blue(color) * 0.114f >= 192.0f;
    }

    public static void setLightStatusBar(Activity activity) {
        // invert is true, so on API 23+ LAYOUT_FULLSCREEN is set together with LIGHT_STATUS_BAR.
        StatusBarUtil.setStatusBarDarkIcons(activity, true);
    }

    /**
     * Set the status bar to a specific color.
     *
     * @param activity The activity whose status bar should change color.
     * @param color    The color as used for {@link Window#setStatusBarColor(int)}.
     */
    public static void setStatusBarColor2(Activity activity, @ColorInt int color) {
        setStatusBarColorWithAlpha(activity, color, DEFAULT_STATUS_BAR_ALPHA);
    }

    /**
     * @param activity    需要设置的activity
     * @param theme_color 状态栏颜色值
     * @param alpha       0 - 255 状态栏颜色透明度
     */
    public static void setStatusBarColorWithAlpha(Activity activity, @ColorInt int theme_color, int alpha/* 0-255 */) {
        // shouldForeGroundDark is false, so any icon change this triggers on API 23+ clears
        // LAYOUT_FULLSCREEN from the visibility.
        setStatusBarColorAndMode(activity, theme_color, alpha, false);
    }


    public static void setStatusBarColorAlphaCompat(Activity activity, @ColorInt int theme_color, int alpha) {
        setStatusBarColorWithAlpha(activity, theme_color, alpha);
    }

    public static void setStatusBarColorWithZeroAlpha(Activity activity, @ColorInt int theme_color) {
        // With alpha 0 the blend factor is 1.0, so the bar shows theme_color's RGB exactly, made
        // opaque.
        setStatusBarColorWithAlpha(activity, theme_color, 0);
    }
}
