/*
 * Detects display cutouts on Android 9 and above, either at once through hasCutout or later
 * through a one-time insets listener. On older versions hasCutout reports false and no listener is
 * set. The activity variants cast the context to Activity and use the window's decor view.
 */
package com.dianping.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

public class CutoutScreenUtils {

    /**
     * 是否有刘海屏
     *
     * @param v 任意一个View
     * @return true 有刘海屏
     * android 9.0及以上才支持
     */
    public static boolean hasCutout(View v) {
        // Below API 28 the method reports no cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The root insets are null while the view is not attached to a window, and in that
            // case the result is false.
            WindowInsets windowInsets = v.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    // A cutout counts only when it has at least one bounding rectangle.
                    if (rects != null && rects.size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 刘海屏的回调接口
     */
    public interface CutoutListener {
        /**
         * When hasCutout is false, rects is null.
         */
        void onCutoutChanged(boolean hasCutout, List<Rect> rects);
    }

    /**
     * 回调刘海屏的信息
     *
     * @param v        任意View
     * @param listener 监听器
     * android 9.0及以上才支持
     */
    public static void setCutoutListener(final View v, final CutoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This replaces any insets listener already set on the view, and the callback runs on
            // the next insets dispatch.
            v.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    if (windowInsets != null) {
                        DisplayCutout cutout = windowInsets.getDisplayCutout();
                        if (cutout != null) {
                            List<Rect> rects = cutout.getBoundingRects();
                            // A cutout with no bounding rectangles calls the listener neither way,
                            // so the caller hears nothing.
                            if (rects != null && rects.size() > 0) {
                                listener.onCutoutChanged(true, rects);
                            }
                        } else {
                            listener.onCutoutChanged(false, null);
                        }
                    } else {
                        listener.onCutoutChanged(false, null);
                    }
                    // The listener removes itself, so the callback fires at most once per
                    // setCutoutListener call.
                    v.setOnApplyWindowInsetsListener(null);
                    // Passing the insets to the view's own handling keeps normal insets processing
                    // after the callback.
                    return view.onApplyWindowInsets(windowInsets);
                }
            });
        }
    }

    /**
     * activity是否有刘海屏
     *
     * @param context activity
     * @return true 有刘海屏
     * android 9.0及以上才支持
     */
    public static boolean hasActivityCutout(Context context) {
        // The context must be an Activity; any other Context throws ClassCastException.
        Activity activity = (Activity) context;
        return hasCutout(activity.getWindow().getDecorView());
    }

    /**
     * 回调activity刘海屏的信息
     *
     * @param context  activity
     * @param listener 监听器
     * android 9.0及以上才支持
     */
    public static void setActivityCutoutListener(Context context, CutoutListener listener) {
        Activity activity = (Activity) context;
        setCutoutListener(activity.getWindow().getDecorView(), listener);
    }
}
