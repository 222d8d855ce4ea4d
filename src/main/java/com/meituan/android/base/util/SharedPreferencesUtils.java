/*
 * Opens the app's three named preference files and applies editors. Each getter asks the context
 * for its file by name, so repeated calls in one process get the same shared instance.
 */
package com.meituan.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    public static final String dataSetName = "data_set";
    public static final String loginStoreName = "loginStore";
    private static final String statusPrefsName = "status";

    /**
     * apply() updates the in-memory values at once and writes to disk in the background without
     * reporting failure, unlike commit().
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();

    }

    public static SharedPreferences getDataSetPrefs(Context context) {
        return context.getSharedPreferences(dataSetName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getStatusPrefs(Context context) {
        return context.getSharedPreferences(statusPrefsName, Context.MODE_APPEND);
    }

    public static SharedPreferences getLoginStorePrefs(Context context) {
        return context.getSharedPreferences(loginStoreName, Context.MODE_PRIVATE);
    }

}
