package com.meituan.android.uptodate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * The update service's checks of the device: whether the package already downloaded is the
 * version on offer, and whether the connection is Wi-Fi.
 */
public final class UpdateUtilsV2 {

    private UpdateUtilsV2() {
    }

    /**
     * True when the downloaded package exists, can be read as a package of this app, and is of
     * versionCode.
     */
    static boolean hasValidApk(Context context, int versionCode) {
        File apk = UpdateFileUtils.getApkFile(context);
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        return info != null && context.getPackageName().equals(info.packageName) && info.versionCode == versionCode;
    }

    static boolean isNetworkWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
