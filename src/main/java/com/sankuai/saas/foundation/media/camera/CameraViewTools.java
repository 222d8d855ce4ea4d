package com.sankuai.saas.foundation.media.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.log.SaLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class CameraViewTools {

    /**
     * Shared cache, filled on the first non-zero read and never reset.
     */
    private static int screenHeightPixels;
    private static int screenWidthPixels;


    public static int getStatusBarHeight(Context context) {
        // Read from system resources, so the context argument is not used; returns 0 when the
        // dimen is not found.
        Resources localResources = Resources.getSystem();
        int i = localResources.getIdentifier("status_bar_height", "dimen", "android");
        if (i > 0) {
            return localResources.getDimensionPixelSize(i);
        }
        return 0;
    }

    /**
     * 判断是否是华为折叠屏手机，满足以下任一条件即可：
     * 1. Build.MODEL 属于华为的几个型号之一
     * 2. manufacturer为华为，并且系统支持华为姿态传感器特性
     *
     * @return 为折叠屏型号或有支持折叠屏的设备标识，返回true，否则返回false
     */
    public static boolean isHwFoldableDevice(Context context) {
        // Exact, case-sensitive model match; otherwise falls back to the manufacturer plus
        // posture-feature check.
        ArrayList<String> list = new ArrayList<>(Arrays.asList("RLI-AN00", "RLI-N29",
                "TAH-AN00", "TAH-N29", "TAH-AN00m", "TAH-N29m", "RHA-AN00m", "RHA-N29m"));
        if (list.contains(Build.MODEL)) {
            return true;
        }
        // 判断系统是否有华为姿态传感器特性（折叠屏标识）
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)
                && null != context
                && null != context.getPackageManager()
                && context.getPackageManager().hasSystemFeature("com.huawei.hardware.sensor.posture");
    }

    /**
     * 判断是否是小米折叠屏
     */
    public static boolean isXiaoMiFoldDevice() {

        // SystemProperties is a hidden API, so it is reached through reflection. The default
        // "unknown" makes parseInt throw; that is logged and the method returns false.
        if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
            try {
                Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getMethod = SystemPropertiesClass.getMethod("get", String.class, String.class);
                final String KEY_UNIQUE_DISPLAY_ID = "persist.sys.muiltdisplay_type";
                String value = (String) getMethod.invoke(SystemPropertiesClass, KEY_UNIQUE_DISPLAY_ID, "unknown");
                return Integer.parseInt(value) == 2;
            } catch (Exception e) {
                SaLogger.errorWithThrowable(CameraViewTools.class.getName(), "get SystemProperties is failed ", e);
            }
        }
        return false;
    }

    /**
     * 判断是否是折叠屏（包括华为折叠屏和小米折叠屏）
     */
    public static boolean isFoldDevice(Context context) {
        return isHwFoldableDevice(context) || isXiaoMiFoldDevice();
    }

    /**
     * translates a motion event from screen coordinates into coordinates relative to
     * the preview, which is centered inside the container view
     *
     * @param view       container view of the preview
     * @param ev         original motion event
     * @param viewWidth  width of the preview
     * @param viewHeight height of the preview
     * @return motion event that can be handled correctly
     */
    public static MotionEvent transformMotionEvent(View view, MotionEvent ev, int viewWidth, int viewHeight) {
        // Example: container at screen y 100, height 1920, preview height 1440 gives top 240, so
        // raw y 500 becomes 160. The caller owns the obtained event.
        int[] location1 = new int[2];
        view.getLocationOnScreen(location1);
        //这两个是容器View的宽高，注意不是预览View的宽高
        int w = view.getWidth();
        int h = view.getHeight();
        int left = (w - viewWidth) / 2;
        int top = (h - viewHeight) / 2;
        float x = ev.getRawX() - location1[0] - left;
        float y = ev.getRawY() - location1[1] - top;
        return MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), x, y, ev.getMetaState());
    }


    /**
     * calculate location for focus view
     *
     * @param centerX     x of center point
     * @param containerW  width of the container for the preview
     * @param previewW    width of the preview
     * @param focusViewW  width of the focus view
     * @param focusRect1W width of the focus view(single rect)
     * @return x of upper-left corner
     */
    public static float calculateFocusViewX(float centerX, int containerW, int previewW,
                                            int focusViewW, int focusRect1W) {
        // Example: containerW 1080, previewW 1000 (padding 40), focusViewW 300, rect 100. centerX
        // 60 gives 10, clamped to 40. centerX 1000 gives 750, clamped to 740.
        if (isFocusViewRectAlignLeft(centerX, containerW, previewW, focusViewW, focusRect1W)) {
            int paddingX = (containerW - previewW) / 2;
            float topX1 = centerX - (focusRect1W / 2f);
            return topX1 < paddingX ? paddingX : topX1;
        } else {
            int paddingX = (containerW - previewW) / 2;
            float topX2 = centerX - (focusViewW - focusRect1W / 2f);
            float maxPx = containerW - paddingX - focusViewW;
            return topX2 > maxPx ? maxPx : topX2;
        }
    }

    /**
     * calculate location for focus view
     *
     * @param centerY      y of center point
     * @param containerH   height of the container for the preview
     * @param previewH     height of the preview
     * @param focusViewH   height of the focus view
     * @param focusRect1Hy y of the focus view (single rect)
     * @return y of upper-left corner
     */
    public static float calculateFocusViewY(float centerY, int containerH, int previewH,
                                            int focusViewH, int focusRect1Hy) {
        // The view may start above the preview by focusRect1Hy. Example: containerH 1920, previewH
        // 1440, focusViewH 200, focusRect1Hy 50 gives range 190 to 1530, so centerY 250 yields
        // 190.
        float topY = centerY - (focusViewH / 2f);
        int paddingY = (containerH - previewH) / 2;
        int maxPy = containerH - paddingY - (focusViewH - focusRect1Hy);
        float minPy = paddingY - focusRect1Hy;
        if (topY < minPy) {
            return minPy;
        } else if (topY > maxPy) {
            return maxPy;
        } else {
            return topY;
        }
    }

    /**
     * check the location of the focus view, whether the rectangle is aligned with the left
     * part.
     *
     * @param centerX     x of center point
     * @param containerW  width of the container for the preview
     * @param previewW    width of the preview
     * @param focusViewW  width of the focus view
     * @param focusRect1W width of the focus view(single rect)
     * @return true if rect on left
     */
    public static boolean isFocusViewRectAlignLeft(float centerX, int containerW, int previewW,
                                                   int focusViewW, int focusRect1W) {
        // True when the rect's left edge lies left of the last x at which the whole focus view
        // still fits inside the preview.
        return centerX - (focusRect1W / 2f) < containerW - (containerW - previewW) / 2 - focusViewW;
    }

    /**
     * 获取设备全面屏真实分辨率
     *
     * @return Point
     */
    public static Point getScreenDevicePixels(@NonNull Context context) {
        // getRealMetrics is called through reflection. Any failure, including a null display,
        // leaves the point at 0,0.
        Point screenSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenSize.x = dm.widthPixels;
            screenSize.y = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }


    /**
     * get screen height
     *
     * @param context Context
     * @return screen height
     */
    public static int getScreenHeightPixels(Context context) {
        // A null context returns 0 and caches nothing. Once cached, the value is returned without
        // using the context.
        if (context == null) {
            return 0;
        }
        int screenHeightPixels = CameraViewTools.screenHeightPixels;
        if (screenHeightPixels > 0) {
            return screenHeightPixels;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        screenHeightPixels = dm.heightPixels;
        CameraViewTools.screenHeightPixels = screenHeightPixels;
        return screenHeightPixels;
    }


    /**
     * get screen width
     *
     * @param context Context
     * @return screen width
     */
    public static int getScreenWidthPixels(Context context) {
        if (context == null) {
            return 0;
        }
        // Same caching as the height, but a null display returns 0 and leaves the cache empty.
        int screenWidthPixels = CameraViewTools.screenWidthPixels;
        if (screenWidthPixels > 0) {
            return screenWidthPixels;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            display.getMetrics(dm);
            screenWidthPixels = dm.widthPixels;
            CameraViewTools.screenWidthPixels = screenWidthPixels;
        }
        return screenWidthPixels;
    }


    /**
     * Aspect calculation algorithm: the largest size of the given aspect type that fits
     * into the parent view
     */
    public static Size calculateAspectSize(View parentView, AbsCameraView.AspectType aspectType) {
        // Example: parent 1080x1920 with 3:4 gives 1080x1440. Parent 1080x1200 with 9:16 gives
        // 675x1200. Square uses the shorter side; any other type, including null, gives parent
        // width by 0.
        int parentWidth = parentView.getWidth();
        int parentHeight = parentView.getHeight();
        Size parentSize = new Size(parentWidth, parentHeight);

        Size value;
        float previewHeight = 0;
        float previewWidth = 0;
        if (aspectType == AbsCameraView.AspectType.Square) {
            if (parentSize.getWidth() > parentSize.getHeight()) {
                value = new Size(parentSize.getHeight(), parentSize.getHeight());
            } else {
                value = new Size(parentSize.getWidth(), parentSize.getWidth());
            }
        } else {
            if (aspectType == AbsCameraView.AspectType.Vertical_3_4) {
                previewWidth = 3;
                previewHeight = 4;
            } else if (aspectType == AbsCameraView.AspectType.Vertical_9_16) {
                previewWidth = 9;
                previewHeight = 16;
            }
            float b = 0f;
            float b2 = 0f;
            if (previewWidth != 0 && previewHeight != 0) {
                b = parentSize.getWidth() / previewWidth * previewHeight;
                b2 = parentSize.getHeight() / previewHeight * previewWidth;
            }
            if (b > parentSize.getHeight()) {
                value = new Size((int) b2, parentSize.getHeight());
            } else {
                value = new Size(parentSize.getWidth(), (int) b);
            }
        }
        return value;
    }
}
