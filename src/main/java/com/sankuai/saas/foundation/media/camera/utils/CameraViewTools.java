/*
 * Holds static helpers for a camera screen. They clamp the position of a focus indicator so it
 * stays inside a preview that is centred in a larger area. They also read screen and status bar
 * sizes, detect some foldable devices, fit a view to an aspect ratio, and move raw touch
 * coordinates into preview coordinates. The screen width and height are cached in static fields
 * after their first positive read.
 */
package com.sankuai.saas.foundation.media.camera.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.media.camera.CameraView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相机的工具类
 */
public class CameraViewTools {
    /**
     * Cached after the first positive value and never reset, so later size or orientation changes
     * are not picked up.
     */
    private static int screenWidthPixels;

    private static int screenHeightPixels;

    /**
     * 是否聚焦view的 矩形滑动了屏幕的中线位置
     *
     * @return true 矩形滑动了中线位置
     */
    public static boolean isFocusViewRectAlignLeft(float x, int width, int preWidth, int maxTranslation, int divider) {
        // The preview margin is an integer halving of width minus preWidth. Example: width 1080,
        // preWidth 1080, maxTranslation 200, divider 100 and x 500 give 450 < 880, which is true.
        return x - divider / 2f < width - ((width - preWidth) / 2) - maxTranslation;
    }

    /**
     * @param x  点击的屏幕左边位置
     * @param width 屏幕的宽度
     * @param preWidth 预览的宽度
     * @param maxTranslation 聚焦的矩形中心，到对齐边的距离
     */
    public static float calculateFocusViewX(float x, int width, int preWidth, int maxTranslation, int downSize) {
        // With the left alignment, the rectangle's left edge is x - downSize/2, clamped to no less
        // than the preview's left margin. Otherwise it is x - (maxTranslation - downSize/2),
        // clamped to no more than width - margin - maxTranslation. Example with the values above:
        // x 1060 gives 910, which is clamped to 880.
        if (isFocusViewRectAlignLeft(x, width, preWidth, maxTranslation, downSize)) {
            int wm = (width - preWidth) / 2;
            if (x - downSize / 2f < wm) {
                return wm;
            }
            return x - downSize / 2f;
        } else {
            int wm = (width - preWidth) / 2;

            if (x - (maxTranslation - downSize / 2f) > (width - wm - maxTranslation)) {
                return (width - wm - maxTranslation);
            }
            return x - (maxTranslation - downSize / 2f);
        }
    }

    /**
     * 计算聚焦view的纵坐标，并限制在预览区域的上下边界内
     *
     * @param y      点击的屏幕纵向位置
     * @param height 屏幕的高度
     * @param preHeight 预览的高度
     */
    public static float calculateFocusViewY(float y, int height, int preHeight, int maxTranslation, int minTranslation) {
        // Example: height 2000, preHeight 1600, maxTranslation 300 and minTranslation 50 give
        // margin 200, topLimit 150 and bottomLimit 1550. A tap at y 100 gives top -50, which
        // returns 150.
        float top = y - maxTranslation / 2f;
        int hm = (height - preHeight) / 2;
        int bottomLimit = height - hm - (maxTranslation - minTranslation);
        float topLimit = hm - minTranslation;
        if (top < topLimit) {
            return topLimit;
        } else if (top > bottomLimit) {
            return bottomLimit;
        }
        return top;
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the platform dimension from system resources and returns 0 when the identifier is
        // not found.
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return (resourceId > 0) ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isFoldDevice(Context context) {
        return isHwFoldableDevice(context) || isXiaoMiFoldDevice();
    }

    /**
     * 判断是否为HUAWEI折叠屏手机
     */
    public static boolean isHwFoldableDevice(Context context) {
        // A model match returns true whatever the manufacturer. Otherwise the device must report
        // the HUAWEI manufacturer and the posture sensor system feature.
        List<String> foldList = new ArrayList<>(Arrays.asList("RLI-AN00", "RLI-N29", "TAH-AN00", "TAH-N29", "TAH-AN00m", "TAH-N29m", "RHA-AN00m", "RHA-N29m"));
        if (foldList.contains(Build.MODEL)) {
            return true;
        }
        if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            return false;
        }
        return context != null && context.getPackageManager() != null && context.getPackageManager().hasSystemFeature("com.huawei.hardware.sensor.posture");
    }

    /**
     * 判断是否为小米折叠屏手机
     */
    public static boolean isXiaoMiFoldDevice() {
        boolean result = false;
        try {
            if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                // SystemProperties is reached through reflection. When the property is absent, the
                // default "unknown" fails Integer.parseInt, and the exception is caught and
                // logged, leaving the result false. Only a value equal to 2 returns true.
                Class spClz = Class.forName("android.os.SystemProperties");
                String FEATURE_FLODDEVICE = "persist.sys.muiltdisplay_type";
                Method method = spClz.getMethod("get", String.class, String.class);
                String os = (String) method.invoke(spClz, FEATURE_FLODDEVICE, "unknown");
                if (Integer.parseInt(os) == 2) {
                    result = true;
                }
            }
        } catch (Exception e) {
            SaLogger.errorWithThrowable(CameraViewTools.class.getName(), "get SystemProperties is failed ", e);
        }
        return result;
    }

    /**
     * 通过反射调用 Display.getRealMetrics 获取屏幕的真实像素尺寸
     */
    public static Point getScreenDevicePixels(@NonNull Context context) {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            // If the display is null or the call fails, the exception is caught and the returned
            // point stays (0, 0).
            method.invoke(display, dm);
            point.x = dm.widthPixels;
            point.y = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    public static int getScreenWidthPixels(Context context) {
        if (context == null) {
            return 0;
        }
        if (screenWidthPixels > 0) {
            return screenWidthPixels;
        }
        // When the default display is null, nothing is cached and the result is 0 or the earlier
        // cached value.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        if (defaultDisplay != null) {
            defaultDisplay.getMetrics(dm);
            screenWidthPixels = dm.widthPixels;
        }
        return screenWidthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        if (context == null) {
            return 0;
        }

        if (screenHeightPixels > 0) {
            return screenHeightPixels;
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeightPixels = dm.heightPixels;
        return screenHeightPixels;
    }

    /**
     * Square returns the shorter side squared. For the 3:4 and 9:16 types, newW is the height that
     * the full width would need and newH is the width that fits the full height. Example: a
     * 1080×2000 view with Vertical_3_4 gives newW 1440, which fits, so the result is 1080×1440.
     */
    public static Size calculateAspectSize(View view, CameraView.AspectType aspectType) {
        int width = view.getWidth();
        int height = view.getHeight();
        Size result = new Size(width, height);
        if (aspectType == CameraView.AspectType.Square) {
            result = width > height ? new Size(height, height) : new Size(width, width);
        } else {
            float newW = 0, newH = 0;
            if (aspectType == CameraView.AspectType.Vertical_3_4) {
                newW = (float) width / 3 * 4;
                newH = (float) height / 4 * 3;
            } else if (aspectType == CameraView.AspectType.Vertical_9_16) {
                newW = (float) width / 9 * 16;
                newH = (float) height / 16 * 9;
            }

            if (newW > height) {
                result = new Size((int) newH, height);
            } else {
                result = new Size(width, (int) newW);
            }
        }
        return result;
    }

    /**
     * 将屏幕的触摸事件，转换View的触摸事件
     */
    public static MotionEvent transformMotionEvent(View view, MotionEvent event, int previewWidth, int previewHeight) {
        int[] parentLocation = new int[2];
        view.getLocationOnScreen(parentLocation);
        int x = view.getWidth();
        int y = view.getHeight();
        int leftPaddingOffset = (x - previewWidth) / 2;
        int topPaddingOffset = (y - previewHeight) / 2;
        MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                event.getRawX() - parentLocation[0] - leftPaddingOffset,
                event.getRawY() - parentLocation[1] - topPaddingOffset, event.getMetaState());
        return newEvent;
    }

}
