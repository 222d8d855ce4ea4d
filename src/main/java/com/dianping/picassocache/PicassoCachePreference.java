/*
 * Records, in a private SharedPreferences file, the app versionCode at which JS data and group
 * data were last synced. It keeps a separate key for each. Each hasNew method compares the
 * installed versionCode with its stored value. Each save method stores the installed versionCode,
 * so the matching check then returns false until the app's versionCode rises.
 */
package com.dianping.picassocache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class PicassoCachePreference {
    private static final String PREFERENCE_NAME = "PICASSO_CACHE_SP";

    private static final String KEY_LAST_SYNC_JS_VERSION = "LAST_SYNC_JS_VERSION";
    private static final String KEY_LAST_SYNC_GROUP_VERSION = "LAST_SYNC_GROUP_VERSION";

    public static boolean hasNewJsVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so on first run any positive versionCode counts as new:
        // installed 120 against stored 0 gives true.
        int lastSyncJsVersion = sharedPreferences.getInt(KEY_LAST_SYNC_JS_VERSION, 0);
        return getVersionCode(context) > lastSyncJsVersion;
    }

    public static void saveJsVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_LAST_SYNC_JS_VERSION, getVersionCode(context));
        // apply writes to disk in the background, but later reads through SharedPreferences
        // already see the new value.
        editor.apply();
    }

    public static boolean hasNewGroupVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        int lastSyncGroupVersion = sharedPreferences.getInt(KEY_LAST_SYNC_GROUP_VERSION, 0);
        return getVersionCode(context) > lastSyncGroupVersion;
    }

    public static void saveGroupVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_LAST_SYNC_GROUP_VERSION, getVersionCode(context));
        editor.apply();
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context);
        int versionCode;

        // When the package lookup fails, the code is 0, which never exceeds a stored value of 0 or
        // more, so both checks report nothing new.
        if (packageInfo == null) {
            versionCode = 0;
        } else {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
}
