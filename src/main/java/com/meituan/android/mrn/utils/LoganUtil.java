/*
 * Writes log lines to the Logan network log under one fixed type value and, when the public debug
 * flag is set, also echoes them to Android logcat. The two deprecated methods build the text from
 * a prefix plus the joined extra arguments and swallow every throwable, so a logging failure never
 * reaches the caller. reportLog leaves formatting to LogUtils and catches nothing.
 */
package com.meituan.android.mrn.utils;

import android.util.Log;

import androidx.annotation.Nullable;

import com.dianping.networklog.Logan;

public final class LoganUtil {

    //日志子类型标记
    private static final int LOG_TYPE = 33;

    private static final String TAG = "MRNLogan";

    //是否debug模式
    public static boolean debug;

    @Deprecated
    public static void logError(String message, Throwable throwable, Object... args) {
        try {
            String msg = joinArgs(args);
            // The stack trace goes after a CRLF, so the Logan entry carries the full trace while
            // logcat receives the throwable separately.
            Logan.w(message + " : " + msg + "\r\n" + Log.getStackTraceString(throwable), LOG_TYPE);
            if (debug) {
                Log.e(TAG, message + " : " + msg, throwable);
            }
        } catch (Throwable ignored) {
        }

    }

    @Deprecated
    public static void logInfo(String message, Object... args) {
        try {
            String msg = joinArgs(args);
            Logan.w(message + " : " + msg, LOG_TYPE);
            if (debug) {
                Log.i(TAG, message + " : " + msg);
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * A null array gives "null" and an empty one gives "". Otherwise the arguments are joined with
     * single spaces through StringBuilder.append, so null elements print as null; for example (1,
     * "a") gives "1 a".
     */
    private static String joinArgs(Object... args) {
        if (args == null) {
            return "null";
        }
        final int length = args.length;
        if (length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(args[0]);
        for (int i = 1; i < length; i++) {
            sb.append(" ").append(args[i]);
        }
        return sb.toString();
    }

    public static void reportLog(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
        //priority 当前未使用
        Logan.w(LogUtils.formatMessage(tag, message, throwable), LOG_TYPE);
    }
}
