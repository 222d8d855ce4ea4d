/*
 * A static logging front end that stays off until setCallback installs an IXLogCallback whose
 * enable() returns true. From then on, every call reaches that printer through printLog. The level
 * helpers all send CHANNEL_0 with a fixed LEVEL_* priority, and the Throwable variants append the
 * text from getStackTraceString after a newline. Entry points return 0 when the message was handed
 * to the printer and -1 when logging is off.
 */
package com.meituan.android.common.metricx.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public final class XLog {
    public static final int CHANNEL_0 = 0;
    public static final int CHANNEL_1 = 1;
    public static final int CHANNEL_2 = 2;
    public static final int CHANNEL_3 = 3;
    public static final int CHANNEL_4 = 4;

    /**
     * These values equal android.util.Log's VERBOSE through ASSERT priorities, 2 to 7.
     */
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;
    public static final int LEVEL_ASSERT = 7;

    /**
     * enabled is set once and never cleared, and printer is read only after enabled is true.
     */
    private static boolean enabled = false;

    private static IPrinter printer;

    /**
     * Formatting runs only while logging is on. A bad format does not throw: for example, "%d"
     * given "x" produces "XLog Format Exception %d". The numeric channel is always CHANNEL_0, and
     * channel is passed as the name.
     */
    public static int logDebugFormat(String channel, String format, Object... args) {
        if (enabled) {
            String message;
            try {
                message = String.format(format, args);
            } catch (Throwable e) {
                message = "XLog Format Exception " + format;
            }
            return printLog(CHANNEL_0, LEVEL_DEBUG, channel, message);
        }
        return -1;
    }

    public interface IPrinter {
        void print(int channel, int level, String channelName, String message);
    }

    public interface IXLogCallback extends IPrinter {
        boolean enable();
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // The loop walks the whole cause chain, so an UnknownHostException wrapped at any depth
        // suppresses the trace.
        for (Throwable t = tr; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                // DNS 解析异常（UnknownHostException）不打印堆栈信息。
                return "";
            }
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Only the first callback that reports enable() true is kept, and later calls are ignored. A
     * callback that reports false leaves logging off, so another callback can still be installed.
     */
    public static void setCallback(IXLogCallback callback) {
        if (!enabled && callback != null && callback.enable()) {
            printer = callback;
            enabled = true;
        }
    }

    /**
     * channelID and priority reach the printer unchanged, so values outside the constants pass
     * through.
     */
    public static int printLog(int channelID, int priority, String channelName, String message) {
        if (enabled) {
            printer.print(channelID, priority, channelName, message);
            return 0;
        }
        return -1;
    }

    private XLog() {
    }

    public static int logDebug(String channelName, String message) {
        return printLog(CHANNEL_0, LEVEL_DEBUG, channelName, message);
    }

    public static int logDebugWithThrowable(String channelName, String message, Throwable e) {
        // The message and trace are joined even when the trace is empty: a null throwable gives
        // "message\n".
        return printLog(CHANNEL_0, LEVEL_DEBUG, channelName, message + "\n" + getStackTraceString(e));
    }

    public static int logError(String channelName, String message) {
        return printLog(CHANNEL_0, LEVEL_ERROR, channelName, message);
    }

    public static int logErrorWithThrowable(String channelName, String message, Throwable e) {
        return printLog(CHANNEL_0, LEVEL_ERROR, channelName, message + "\n" + getStackTraceString(e));
    }

    public static int logInfo(String channelName, String message) {
        return printLog(CHANNEL_0, LEVEL_INFO, channelName, message);
    }

    public static int logInfoWithThrowable(String channelName, String message, Throwable e) {
        return printLog(CHANNEL_0, LEVEL_INFO, channelName, message + "\n" + getStackTraceString(e));
    }

    public static int logWithLevel(int level, String channelName, String message) {
        return printLog(CHANNEL_0, level, channelName, message);
    }

    /**
     * Maps a level to its one-letter tag, for example LEVEL_WARN (5) to 'W'. Unknown levels such
     * as 0 or 8 give a space.
     */
    public static char levelToChar(int level) {
        char c;
        switch (level) {
            case LEVEL_ASSERT:
                c = 'A';
                break;
            case LEVEL_DEBUG:
                c = 'D';
                break;
            case LEVEL_ERROR:
                c = 'E';
                break;
            case LEVEL_INFO:
                c = 'I';
                break;
            case LEVEL_VERBOSE:
                c = 'V';
                break;
            case LEVEL_WARN:
                c = 'W';
                break;
            default:
                c = ' ';
                break;
        }
        return c;
    }

    public static int logVerbose(String channelName, String message) {
        return printLog(CHANNEL_0, LEVEL_VERBOSE, channelName, message);
    }

    public static int logVerboseWithThrowable(String channelName, String message, Throwable e) {
        return printLog(CHANNEL_0, LEVEL_VERBOSE, channelName, message + "\n" + getStackTraceString(e));
    }

    public static int logWarn(String channelName, String message) {
        return printLog(CHANNEL_0, LEVEL_WARN, channelName, message);
    }

    public static int logWarnWithThrowable(String channelName, String message, Throwable e) {
        return printLog(CHANNEL_0, LEVEL_WARN, channelName, message + "\n" + getStackTraceString(e));
    }

    /**
     * Only the stack text is sent, and it is empty for a null throwable or a DNS failure, so the
     * printer may receive an empty message.
     */
    public static int logWarnThrowableOnly(String channelName, Throwable e) {
        return printLog(CHANNEL_0, LEVEL_WARN, channelName, getStackTraceString(e));
    }
}
