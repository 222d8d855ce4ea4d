/*
 * Sends risk-module error text to up to two sinks under one prefixed tag: Android logcat, only
 * while the static enabled flag is true, and Logan, whenever the caller passes writeToLogan. The
 * two checks are independent, so a message can reach Logan while logcat output is off.
 */
package com.meituan.android.risk.mapi.monitor.log;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;

public class LogTracker {
    private static final String TAG_PREFIX = "【RISK】MAPI-- ";
    private static boolean enabled;

    public static void logError(@NonNull String tag, @NonNull String msg, boolean writeToLogan) {
        if (isEnabled()) {
            Log.e(TAG_PREFIX + tag, msg);
        }
        if (writeToLogan) {
            Logan.w(TAG_PREFIX + tag + " "+ msg , 3);
        }
    }

    public static void logErrorWithThrowable(@NonNull String tag, @NonNull String msg, @NonNull Throwable throwable, boolean writeToLogan){
        if (isEnabled()) {
            // Only the throwable's message is appended, so no stack trace is recorded.
            Log.e(TAG_PREFIX + tag, msg + ", throwable = " + throwable.getMessage());
        }
        if (writeToLogan) {
            Logan.w(TAG_PREFIX + tag + " "+ msg + ", throwable = " + throwable.getMessage(), 3);
        }
    }

    private static boolean isEnabled(){
        return enabled;
    }
}
