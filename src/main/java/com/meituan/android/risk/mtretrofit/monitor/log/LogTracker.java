/*
 * Writes risk-module diagnostics to two sinks: Android logcat, only while the static enabled flag
 * is true, and the Logan log, whenever the caller passes needSave. Both sinks get the same fixed
 * prefix joined to the tag.
 */
package com.meituan.android.risk.mtretrofit.monitor.log;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;

public class LogTracker {

    private static boolean enabled = false;

    private static final String logPrefix = "\u3010RISK\u3011MT--";

    private static boolean isEnabled() {
        return enabled;
    }

    public static void logErrorWithThrowable(@NonNull String tag, @NonNull String msg, @NonNull Throwable t,
            boolean needSave) {
        if (isEnabled()) {
            Log.e(logPrefix + tag, msg + ", throwable = " + t.getMessage());
        }

        if (!needSave) {
            return;
        }

        // The Logan entry joins prefix, tag and message with a space into one string, unlike the
        // logcat call that keeps the tag separate; a null throwable message appears as the text
        // null.
        Logan.w(logPrefix + tag + " " + msg + ", throwable = " + t.getMessage(), 3);
    }

    public static void logError(@NonNull String tag, @NonNull String msg, boolean needSave) {
        if (isEnabled()) {
            Log.e(logPrefix + tag, msg);
        }

        if (!needSave) {
            return;
        }

        Logan.w(logPrefix + tag + " " + msg, 3);
    }
}
