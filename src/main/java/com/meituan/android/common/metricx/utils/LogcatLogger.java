/*
 * Despite using Android's Log constants, writes to standard output, and only while level equals
 * Log.VERBOSE; the default Log.ERROR keeps every method silent until setLevel(Log.VERBOSE) is
 * called. Messages are built in one of two ways: buildMessage appends each arg after a space, and
 * format runs String.format. error, info, warn and errorWithThrowable delegate to print,
 * logWithTag, logFormattedWithTag and logWithThrowable, passing the instance tag.
 */
package com.meituan.android.common.metricx.utils;

import android.util.Log;

import java.util.Locale;

public class LogcatLogger implements ILogger{

    private final String tag;
    private int level = Log.ERROR;

    public LogcatLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Example: message "load" with args 3 and null gives "load 3 null"; with no args the message
     * is returned unchanged.
     */
    private String buildMessage(String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append(message);

        for (Object arg : args) {
            sb.append(' ');
            if (arg == null) {
                sb.append("null");
            } else {
                sb.append(arg.toString());
            }
        }

        return sb.toString();
    }

    @Override
    public void verbose(String message, Object... args) {
        // This is an equality test, not a threshold, so setting Log.DEBUG or any other level also
        // prints nothing.
        if (level == Log.VERBOSE) {
            System.out.println(tag + ": " + buildMessage(message, args));
        }
    }

    @Override
    public void debug(String text) {
        if (level == Log.VERBOSE) {
            System.out.println(tag + ": " + text);
        }
    }

    /**
     * Despite the name, this uses the same verbose-only gate as the other methods.
     */
    @Override
    public void errorFormat(String message, Object... args) {
        if (level == Log.VERBOSE) {
            System.out.println(tag + ": " + format(message, args));
        }
    }

    @Override
    public void notice(String text) {
        if (level == Log.VERBOSE) {
            System.out.println(tag + ": " + text);
        }
    }

    /**
     * The tag parameter shadows the field, so the caller's tag is printed, not the one given to
     * the constructor.
     */
    @Override
    public void logWithTag(String tag, String message, Object... args) {
        if (level == Log.VERBOSE)
            System.out.println(tag + ": " + buildMessage(message, args));
    }

    @Override
    public void log(String text) {
        if (level == Log.VERBOSE)
            System.out.println(tag + ": " + text);
    }

    @Override
    public void logWithThrowable(String tag, String message, Throwable tr) {
        // Log.getStackTraceString renders the throwable's full stack trace, appended after a
        // single space.
        if (level == Log.VERBOSE)
            System.out.println(tag + ": " + message + " " + Log.getStackTraceString(tr));
    }

    @Override
    public void printFormat(String message, Object... args) {
        if (level == Log.VERBOSE)
            System.out.println(tag + ": " + format(message, args));
    }

    /**
     * The tag parameter shadows the field; error relies on this by passing the instance tag
     * explicitly.
     */
    @Override
    public void print(String tag, String text) {
        if (level == Log.VERBOSE)
            System.out.println(tag + ": " + text);
    }

    @Override
    public void logFormattedWithTag(String tag, String message, Object... args) {
        if (level == Log.VERBOSE)
            System.out.println(tag + ": " + buildMessage(message, args));
    }

    @Override
    public void printTagged(String message, Object... args) {
        if (level == Log.VERBOSE)
            System.out.println(tag + ": " + format(message, args));
    }

    @Override
    public void printVerbose(String message, Object... args) {
        if (level == Log.VERBOSE)
            System.out.println(tag + ": " + buildMessage(message, args));
    }

    @Override
    public void debugFormat(String message, Object... args) {
        if (level == Log.VERBOSE)
            System.out.println(tag + ": " + format(message, args));
    }

    @Override
    public void error(String text) {
        print(tag, text);
    }

    private String format(String message, Object... args) {
        // Fixing Locale.CHINA keeps number formatting the same whatever the device locale. A
        // pattern with more specifiers than args throws from String.format.
        return String.format(Locale.CHINA, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        logWithTag(tag, message, args);
    }

    @Override
    public void warn(String message, Object... args) {
        logFormattedWithTag(tag, message, args);
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }



    @Override
    public void errorWithThrowable(String text, Throwable tr) {
        logWithThrowable(tag, text, tr);
    }

    /**
     * Lets callers check the current level before building costly messages.
     */
    public int getLevel() {
        return level;
    }
}
