/*
 * Supplies identity and app values to the loader: subclasses must give a user ID, UUID and
 * channel. Package name, version code and version name are read from the app's own PackageInfo,
 * and getOtherParams is a hook that by default passes the given map through unchanged.
 */
package com.meituan.android.loader.impl;

import android.content.Context;

import java.util.HashMap;

public abstract class DynParamsProvider {
    public abstract long getUserID(Context context);

    public abstract String getUUID(Context context);

    public abstract String getChannel(Context context);

    @Deprecated
    protected DynLoaderCallBack getDynCallBack() {
        return null;
    }

    /**
     * Any failure, including a null context or an unknown package, is swallowed and yields an
     * empty string; the two version methods below follow the same rule.
     */
    protected String getPackageName(Context context) {
        String packageName = "";

        try {
            packageName = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName);
        } catch (Throwable e) {
        }

        return packageName;
    }

    protected String getVersionCode(Context context) {
        String versionCode = "";

        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Throwable e) {
        }

        return versionCode;
    }

    protected String getVersionName(Context context) {
        String versionCode = "";

        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Throwable e) {
        }

        return versionCode;
    }

    @Deprecated
    protected String getApkHash(Context context) {
        return "";
    }


    protected HashMap<String, String> getOtherParams(HashMap<String, String> params) {
        return params;
    }

}
