// Stand-in for the print library's logger (its disk log is not here): messages go to Android's log, "{}" filled in order.
package com.sankuai.print.log;

import android.util.Log;

public final class Logger {

    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        while (argIndex < args.length && (at = message.indexOf("{}", from)) >= 0) {
            sb.append(message, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        sb.append(message.substring(from));
        return sb.toString();
    }

    private static Throwable lastThrowable(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    public void trace(String message, Object... args) {
        Log.v(tag, format(message, args));
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void warn(String message, Object... args) {
        Log.w(tag, format(message, args), lastThrowable(args));
    }

    public void error(String message, Object... args) {
        Log.e(tag, format(message, args), lastThrowable(args));
    }

    /** An error with the exception that caused it. */
    public void exception(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /** An error whose cause is given as text. */
    public void errorWithCause(String message, Object... args) {
        Log.e(tag, format(message, args), lastThrowable(args));
    }
}
