// Stand-in for the web container's app helpers: activity liveness and the SDK level.
package com.sankuai.titans.protocol.utils;

import android.app.Activity;
import android.os.Build;

public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
