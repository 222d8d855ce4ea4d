package com.meituan.met.mercury.load.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Facts about the host app that go with every load request.
 */
public final class DDLoaderContext {
    /**
     * The activity that last brought the app to the foreground, or "background"; its intent's data.
     */
    public static volatile String currentActivityName = "";
    public static volatile String currentIntentData = "";

    private static final Map<String, String> businessSdkVersions = new ConcurrentHashMap<>();

    private DDLoaderContext() {
    }

    /**
     * The version of its SDK that a business (a loader channel) gave for its loads; null when it
     * gave none.
     */
    public static String getBusinessSdkVersion(String business) {
        return business == null ? null : businessSdkVersions.get(business);
    }

    /**
     * The app version the loader reports: the package's versionName, or "" before init.
     */
    public static String getAppVersion() {
        Context context = DDLoaderManager.getContext();
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (info.versionName != null) {
                    return info.versionName;
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    public static Context getContext() {
        return DDLoaderManager.getContext();
    }

    /**
     * The loader's own folder in the app's files, where its resource store lies.
     */
    public static File getLoaderDir() {
        File dir = new File(getContext().getFilesDir(), "ddd");
        dir.mkdirs();
        return dir;
    }
}
