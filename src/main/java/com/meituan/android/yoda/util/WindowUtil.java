/*
 * Reads rotation and size of the default display through WindowManager; rotation falls back to 0
 * and size to null for a null context.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class WindowUtil {

    public static int getDisplayRotation(Context context) {
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null && windowManager.getDefaultDisplay() != null) {
                // The result is a Surface.ROTATION_* value, and the fallback 0 equals ROTATION_0.
                return windowManager.getDefaultDisplay().getRotation();
            }
        }
        return 0;
    }

    /**
     * 横屏时 size.y < size.x
     */
    public static Point getDisplaySize(Context context) {
        Point size = null;
        if (context != null) {
            size = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getSize fills the point with the display size in pixels.
            windowManager.getDefaultDisplay().getSize(size);
        }
        return size;
    }
}
