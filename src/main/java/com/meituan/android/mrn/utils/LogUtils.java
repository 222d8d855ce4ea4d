package com.meituan.android.mrn.utils;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Formatting of MRN log lines.
 */
public class LogUtils {

    /** "[tag] message", followed by the stack trace when there is a throwable. */
    public static String formatMessage(@Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(tag).append("] ").append(message);
        if (throwable != null) {
            sb.append("\r\n").append(Log.getStackTraceString(throwable));
        }
        return sb.toString();
    }
}
