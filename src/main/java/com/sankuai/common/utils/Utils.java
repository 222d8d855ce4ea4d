package com.sankuai.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * App facts read from the package manager.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * This app's package info, or null when the package manager can't give it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            return null;
        }
    }
}
