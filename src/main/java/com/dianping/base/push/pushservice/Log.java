/*
 * Static logging front end for the push service. Each level method writes to Android's log only
 * when that level passes the logLevel threshold. Separately, it forwards the message to
 * Push.logWrapper whenever one is set, whatever the level. Overloads without a tag use the default
 * tag for Android output and send the bare message to the wrapper. Tagged forms send the tag, the
 * message and, if given, the throwable's message, joined by commas.
 */
package com.dianping.base.push.pushservice;

public class Log {
    /**
     * Aliases of Android's level constants: VERBOSE 2, DEBUG 3, INFO 4, WARN 5 and ERROR 6, so a
     * higher number is more severe.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;

    /**
     * 日志等级
     */
    public static int logLevel = Integer.MAX_VALUE;
    /**
     * 默认的日志TAG
     */
    private static String defaultTag = "dppush";

    /**
     * 输出调试信息
     */
    public static void debug(String msg) {
        // With the default logLevel of Integer.MAX_VALUE no level passes, so Android output stays
        // off until logLevel is lowered. Setting it to INFO (4) lets info, warn and error through
        // but blocks debug (3) and verbose (2).
        if (DEBUG >= logLevel) {
            android.util.Log.d(defaultTag, msg);
        }
        // The field is read once into a local, so a concurrent reset to null between the check and
        // the call cannot cause a null dereference.
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(msg);
        }
    }

    /**
     * 输出调试信息
     */
    public static void debug(String tag, String msg) {
        if (DEBUG >= logLevel) {
            android.util.Log.d(tag, msg);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(tag + "," + msg);
        }
    }

    /**
     * 输出调试信息
     */
    public static void debug(String tag, String msg, Throwable e) {
        if (DEBUG >= logLevel) {
            android.util.Log.d(tag, msg, e);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            // Example: tag "push", msg "fail" and an exception with message "timeout" give
            // "push,fail,timeout". A null throwable leaves a trailing comma.
            logWrapper.write(tag + ',' + msg + "," + (e == null ? "" : e.getMessage()));
        }
    }

    /**
     * 输出错误信息
     */
    public static void error(String msg) {
        // Errors follow the same threshold, so even ERROR (6) is silent on Android under the
        // default logLevel, although the wrapper still receives the message.
        if (ERROR >= logLevel) {
            android.util.Log.e(defaultTag, msg);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(msg);
        }
    }

    /**
     * 输出错误信息
     */
    public static void error(String tag, String msg) {
        if (ERROR >= logLevel) {
            android.util.Log.e(tag, msg);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(tag + "," + msg);
        }
    }

    /**
     * 输出错误信息
     */
    public static void error(String tag, String msg, Throwable e) {
        if (ERROR >= logLevel) {
            android.util.Log.e(tag, msg, e);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(tag + ',' + msg + "," + (e == null ? "" : e.getMessage()));
        }
    }

    /**
     * 输出提示
     */
    public static void info(String msg) {
        if (INFO >= logLevel) {
            android.util.Log.i(defaultTag, msg);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(msg);
        }
    }

    /**
     * 输出提示
     */
    public static void info(String tag, String msg) {
        if (INFO >= logLevel) {
            android.util.Log.i(tag, msg);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(tag + "," + msg);
        }
    }

    /**
     * 输出提示
     */
    public static void info(String tag, String msg, Throwable e) {
        if (INFO >= logLevel) {
            android.util.Log.i(tag, msg, e);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(tag + ',' + msg + "," + (e == null ? "" : e.getMessage()));
        }
    }

    /**
     * 输出冗余信息
     */
    public static void verbose(String msg) {
        if (VERBOSE >= logLevel) {
            android.util.Log.v(defaultTag, msg);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(msg);
        }
    }

    /**
     * 输出冗余信息
     */
    public static void verbose(String tag, String msg) {
        if (VERBOSE >= logLevel) {
            android.util.Log.v(tag, msg);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(tag + "," + msg);
        }
    }

    /**
     * 输出冗余信息
     */
    public static void verbose(String tag, String msg, Throwable e) {
        if (VERBOSE >= logLevel) {
            android.util.Log.v(tag, msg, e);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(tag + ',' + msg + "," + (e == null ? "" : e.getMessage()));
        }
    }

    /**
     * 输出警告信息
     */
    public static void warn(String msg) {
        if (WARN >= logLevel) {
            android.util.Log.w(defaultTag, msg);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(msg);
        }
    }

    /**
     * 输出警告信息
     */
    public static void warn(String tag, String msg) {
        if (WARN >= logLevel) {
            android.util.Log.w(tag, msg);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(tag + "," + msg);
        }
    }

    /**
     * 输出警告信息
     */
    public static void warn(String tag, String msg, Throwable e) {
        if (WARN >= logLevel) {
            android.util.Log.w(tag, msg, e);
        }
        ILogWrapper logWrapper = Push.logWrapper;
        if (logWrapper != null) {
            logWrapper.write(tag + ',' + msg + "," + (e == null ? "" : e.getMessage()));
        }
    }

    /**
     * 是否输出当前日志等级日志
     */
    public static boolean isLoggable(int level) {
        // Uses the same threshold as the level methods: true when level is at least logLevel, so
        // with the default threshold it is false for every Android level.
        return level >= logLevel;
    }
}
