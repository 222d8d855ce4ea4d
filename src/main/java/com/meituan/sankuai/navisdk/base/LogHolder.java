/*
 * Routes SDK log lines: every message goes to the local debug log, and it is forwarded to the one
 * registered listener only when all of its type bits are set in a static mask built with
 * enableFlags, clearFlags and reset.
 */
package com.meituan.sankuai.navisdk.base;

import androidx.annotation.IntDef;

import com.sankuai.andytools.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LogHolder {

    private static final String TAG = LogHolder.class.getSimpleName();

    @IntDef(flag = true, value = {FLAG_CONSOLE, FLAG_FILE, FLAG_NETWORK, FLAG_DEBUG, FLAG_WARN, FLAG_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogType {

    }

    public static final int FLAG_CONSOLE = 0x00000001;
    public static final int FLAG_FILE = 0x00000002;
    public static final int FLAG_NETWORK = 0x00000004;
    public static final int FLAG_DEBUG = 0x00000008;
    public static final int FLAG_WARN = 0x00000010;
    public static final int FLAG_ERROR = 0x00000020;

    private static LogListener logListener;

    /**
     * Starts at 0, so before enableFlags is called only a type of 0 reaches the listener.
     */
    private static int enabledFlags;

    public static void log(int type, String content) {
        String message = content;
        LogUtils.logDebugAt(TAG, message, 2);
        if (!isFlagSet(type)) {
            return;
        }
        // Copied to a local so that a concurrent setLogListener(null) between the null check and
        // the call cannot cause a NullPointerException.
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(content);
        }
    }

    public static void setLogListener(LogListener logListener) {
        LogUtils.logInfo(TAG, "setLogListener() called with: logListener = [" + logListener + "]");
        LogHolder.logListener = logListener;
    }

    public interface LogListener {
        void onLog(String msg);
    }

    public static void enableFlags(@LogType int flags) {
        enabledFlags |= flags;
    }

    public static void reset() {
        enabledFlags = 0;
    }

    public static void clearFlags(@LogType int flags) {
        // Same as enabledFlags & ~flags: with 0x13 enabled, clearing 0x12 gives 0x13 ^ 0x12 =
        // 0x01.
        enabledFlags = enabledFlags ^ (enabledFlags & flags);
    }

    public static LogListener getLogListener() {
        return logListener;
    }

    public static boolean isFlagSet(int flag) {
        // Requires every bit of flag: with 0x03 enabled, a flag of 0x05 gives 0x01 != 0x05 and
        // returns false, while a flag of 0 always returns true.
        return (enabledFlags & flag) == flag;
    }
}
