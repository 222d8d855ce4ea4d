/*
 * Logs the host app's package and version name once per process, guarded by the singleton's flag
 * under its lock.
 */
package com.meituan.passport.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.meituan.passport.utils.LoganManager;

/**
 * Reports which app (package and version) the sign-in SDK runs in, once a process.
 */
public final class AppInfoService {

    private static final AppInfoService INSTANCE = new AppInfoService();

    private boolean reported;

    public static AppInfoService getInstance() {
        return INSTANCE;
    }

    public synchronized void reportAppInfo(Context context) {
        // A null context returns without setting the flag, so a later call with a context can
        // still report.
        if (reported || context == null) {
            return;
        }
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            version = null;
        }
        LoganManager.logFormatted("AppInfoService.reportAppInfo", "package %s, version %s", context.getPackageName(), version);
        reported = true;
    }
}
