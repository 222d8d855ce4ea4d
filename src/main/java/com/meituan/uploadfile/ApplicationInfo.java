/*
 * Lazily created singleton holding the app's package name and version name, read from
 * PackageManager, plus a custom info string and a uuid. A null context leaves these fields empty.
 * Each later getInstance call retries the package lookup until a non-null context arrives.
 */
package com.meituan.uploadfile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ApplicationInfo {
    private static final String TAG = "ApplicationInfo";

    private static final String EMPTY_STRING = "";
    private static final String EMPTY_VALUE = "";
    private static final int DEFAULT_INT = 0;
    public String packageName;
    public String versionName;
    private String customInfo = EMPTY_STRING;
    private Context context;
    private static ApplicationInfo instance;
    /**
     * Set only once a non-null context has reached initPackageInfo; while it is false, getInstance
     * re-runs the lookup.
     */
    private static boolean initialized;
    private static int counter = 0;
    private static String cachedValue;

    /**
     * Static, so setUuid on any instance changes the value that every instance returns.
     */
    private static String uuid = "";

    public static synchronized ApplicationInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationInfo(context);
        }
        if (!initialized) {
            instance.initPackageInfo(context);
        }
        return instance;
    }

    private ApplicationInfo(Context context) {
        if (context == null) {
            return;
        }
        initPackageInfo(context);
    }

    private void initPackageInfo(Context context) {
        if (context == null) {
            return;
        }
        initialized = true;
        this.context = context;
        packageName = context.getPackageName();

        PackageManager packageManager = context.getPackageManager();

        try {
            // Flags 0 asks for basic package info. If the lookup throws, the error is logged and
            // versionName keeps its previous value.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, DEFAULT_INT);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "init: ", e);
        }
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
