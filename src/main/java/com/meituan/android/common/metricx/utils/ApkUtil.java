/*
 * Reads the app's version name, version code and package name, caching the first and last in
 * static fields. A lookup failure or a null context gives an empty string, or -1 for the version
 * code, rather than an exception.
 */
package com.meituan.android.common.metricx.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Android utilities regarding Apk info
 */
public class ApkUtil {
    private static String cachedPackageName;

    private static String cachedVersionName;

    /**
     * 获取apk的versionName
     */
    public static String getVersionName(@Nullable Context context) {
        // Only a non-empty result is cached, so after a null context or a failed lookup the next
        // call tries again.
        if (TextUtils.isEmpty(cachedVersionName)) {
            cachedVersionName = loadVersionName(context);
        }
        return cachedVersionName;
    }

    private static String loadVersionName(Context context) {
        String versionName = "";
        if (context == null) {
            return versionName;
        }
        try {
            // getPackageInfo throws if the package is not found; the catch then leaves the empty
            // default in place.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception ignored) {
        }

        return versionName;
    }

    public static String getPackageName2(Context context) {
        if (TextUtils.isEmpty(cachedPackageName)) {
            cachedPackageName = loadPackageName(context);
        }
        return cachedPackageName;
    }

    /**
     * 获取apk的versionCode
     */
    public static long getVersionCode(Context context) {
        // There is no null check on context, so a null context throws here and is caught below,
        // giving -1.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            // From API 28 the long version code also holds the major version bits; older releases
            // have only the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (Throwable e) {
            return -1;
        }
    }

    private static String loadPackageName(Context context) {
        String packageName = "";
        if (context == null) {
            return packageName;
        }
        try {
            // The name comes through the application context, so any component context passed in
            // gives the same result.
            packageName = context.getApplicationContext().getPackageName();
        } catch (Exception ignored) {
        }
        return packageName;
    }
}
