package com.dianping.picassocache.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonInfoUtils {

    /**
     * The app's version code, which the cache stores with each file; 0 when the package cannot be read.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
