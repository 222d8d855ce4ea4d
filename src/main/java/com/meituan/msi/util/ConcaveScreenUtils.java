package com.meituan.msi.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notched (cutout) screens: whether the activity's window has a display cutout, and the window
 * insets seen for each screen rotation.
 */
public class ConcaveScreenUtils {
    private static final Map<Integer, WindowInsets> windowInsetsMap = new ConcurrentHashMap<>();
    private static volatile Boolean concave;

    /**
     * Reads the window's insets (API 28+) and keeps them under the current rotation; the answer is
     * kept unless refresh asks again.
     */
    public static boolean isConcaveScreen(Activity activity, boolean refresh) {
        if (concave != null && !refresh) {
            return concave;
        }
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null && activity.getWindow() != null) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                windowInsetsMap.put(rotation, insets);
                result = insets.getDisplayCutout() != null;
            }
        }
        concave = result;
        return result;
    }

    /**
     * The insets seen so far, by rotation (Surface.ROTATION_*).
     */
    public static Map<Integer, WindowInsets> getWindowInsetsMap() {
        return windowInsetsMap;
    }
}
