// Stand-in for the web container's app helpers: activity liveness, the SDK level (and whether it has scoped storage), the app's package and version.
package com.sankuai.titans.protocol.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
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

    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether the device keeps Android Q's scoped storage: shared files reached by content uris. */
    public static boolean androidCompatQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
