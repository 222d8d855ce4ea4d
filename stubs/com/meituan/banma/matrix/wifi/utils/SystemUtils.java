// Stand-in for the IoT link SDK's system helpers.
package com.meituan.banma.matrix.wifi.utils;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

public final class SystemUtils {

    private SystemUtils() {
    }

    /** The app's version name, or "" when it cannot be read. */
    public static String getAppVersion() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) {
                return "";
            }
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the screen is on. */
    public static boolean isScreenOn(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
}
