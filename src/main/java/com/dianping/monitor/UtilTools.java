package com.dianping.monitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * The device and app fields that metric senders put into their requests.
 */
public final class UtilTools {

    private UtilTools() {
    }

    public static String getPlatform() {
        return "android";
    }

    /**
     * The app's version name, or "" when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return safeString(info.versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return safeString(Build.VERSION.RELEASE);
    }

    public static String getModel() {
        return safeString(Build.MODEL);
    }

    public static String safeString(String value) {
        return value == null ? "" : value;
    }
}
