package com.meituan.android.risk.mtretrofit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * App facts added to signed requests.
 */
public class AppUtils {

    /**
     * Null when there is no context or the package can't be read.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }
}
