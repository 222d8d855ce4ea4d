/*
 * Logging helpers that write to logcat, LogUtils or both, only while the navigator's debugger
 * reports FLAG_BIT_8. The flag is read again on every call rather than cached. The tag constants
 * name subsystems for callers to log under. getStackTraceString is not gated and renders the
 * caller's stack frames as one line.
 */
package com.meituan.sankuai.navisdk.utils;

import android.util.Log;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.sankuai.andytools.LogUtils;

public class NaviLog {

    public static final String LOG_TAG = "NAVI_LOG";
    public static final String AGENT_TAG = "TAG_AGENT";
    public static final String TOOLS_TAG = "NAVI_TOOLS";
    public static final String PATH_TAG = "NAVI_PATH";
    public static final String MAPPING_TAG = "NAVI_MAPPING";
    public static final String HORN_TAG = "NAVI_HORN";
    public static final String LOGAN_TAG = "NAVI_LOGAN";
    public static final String S3_TAG = "NAVI_S3";
    public static final String LOGAN_S3_TAG = "NAVI_LOGAN_S3";
    public static final String MONITOR_TAG = "NAVI_MONITOR";
    public static final String MACHINE_TAG = "NAVI_MACHINE";
    public static final String NETWORK_TAG = "NAVI_NETWORK";
    public static final String JS_TAG = "NAVI_JS";

    /**
     * Every helper here is gated on debugger flag FLAG_BIT_8. Reading it needs the Navigator instance and
     * its feature switch.
     */
    public static boolean isLogEnabled() {
        // Navigator.getInstance() and getDebugger() are dereferenced unchecked, so this throws
        // NullPointerException if either returns null.
        return Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_8);
    }

    public static void debugLog(String msg) {
        if (isLogEnabled()) {
            Log.println(Log.DEBUG, LOG_TAG, msg);
        }
    }

    public static void debugWithTag(String tag, String msg) {
        if (isLogEnabled()) {
            // The message goes out twice: once through LogUtils with a level argument of 2, and
            // once straight to logcat at DEBUG.
            LogUtils.logDebugAt(tag, msg, 2);
            Log.println(Log.DEBUG, tag, msg);
        }
    }

    public static void logWithLevel(String tag, String msg, int level) {
        if (isLogEnabled()) {
            // Unlike debugWithTag, the message reaches only LogUtils and never logcat.
            LogUtils.logDebugAt(tag, msg, level);
        }
    }

    public static void debugFormat(String tag, String format, Object... args) {
        if (isLogEnabled()) {
            // String.format runs only when logging is on, so a disabled log pays no formatting
            // cost. A format that doesn't match its args still throws IllegalFormatException when
            // logging is enabled.
            Log.println(Log.DEBUG, tag, String.format(format, args));
        }
    }

    public static void errorLog(String msg) {
        if (isLogEnabled()) {
            Log.println(Log.ERROR, LOG_TAG, msg);
        }
    }

    public static void errorWithTag(String tag, String msg) {
        if (isLogEnabled()) {
            Log.println(Log.ERROR, tag, msg);
        }
    }

    public static void errorFormat(String tag, String format, Object... args) {
        if (isLogEnabled()) {
            Log.println(Log.ERROR, tag, String.format(format, args));
        }
    }

    public static String getStackTraceString(int depth) {
        final StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        // Element 0 is this method's own frame, so starting at 1 skips it. For example, depth 2
        // reads elements 1 and 2 and returns "at <caller> at <caller's caller>".
        int index = 1;
        StringBuilder ans = new StringBuilder();
        while (index <= depth) {
            StackTraceElement e = ListUtils.getArrayElement(stackTraceElements, index);
            // The loop stops early when the stack has fewer frames than depth. A depth of 0 or
            // less returns an empty string.
            if (e == null) {
                return ans.toString();
            }
            if (ans.length() == 0) {
                ans.append("at ").append(e);
            } else {
                ans.append(" at ").append(e);
            }
            index++;
        }

        return ans.toString();
    }

}
