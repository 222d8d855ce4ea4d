package com.meituan.mtwebkit.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The WebView SDK's kept state: the update check's flag (0 while a check runs, 1 once it has
 * reported), how long the running check has taken so far, and the state of its miss report. Kept
 * in the preferences "mtwebview_config", so a check that a process did not finish is seen by the
 * next.
 */
public class MTWebViewConfigManager {
    private static final String CHECK_UPDATE_FLAG = "check_update_flag";
    private static final String CHECK_UPDATE_TIME_MISSED = "check_update_time_missed";
    private static final String CHECK_UPDATE_MISS_STATUS = "check_update_miss_status";

    private static SharedPreferences preferences() {
        return AndroidReflectHelper.getCurrentApplication().getSharedPreferences("mtwebview_config", Context.MODE_PRIVATE);
    }

    /**
     * 1 (nothing missed) until a check first starts.
     */
    public static int getCheckUpdateFlag() {
        return preferences().getInt(CHECK_UPDATE_FLAG, 1);
    }

    public static void setCheckUpdateFlag(int flag) {
        preferences().edit().putInt(CHECK_UPDATE_FLAG, flag).commit();
    }

    public static String getCheckUpdateTimeMissed() {
        return preferences().getString(CHECK_UPDATE_TIME_MISSED, "0");
    }

    public static void setCheckUpdateTimeMissed(String millis) {
        preferences().edit().putString(CHECK_UPDATE_TIME_MISSED, millis).commit();
    }

    public static void setCheckUpdateMissStatus(int status) {
        preferences().edit().putInt(CHECK_UPDATE_MISS_STATUS, status).commit();
    }

    /**
     * What is known of the missed check: its miss status (-1 if none was reported).
     */
    public static String getCheckUpdateMissInfo() {
        return "missStatus=" + preferences().getInt(CHECK_UPDATE_MISS_STATUS, -1);
    }
}
