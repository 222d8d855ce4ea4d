// The IM SDK's tracing module: no trace is recorded here, so a trace-tagged message is just the formatted message and the current trace context is empty.
package com.sankuai.xm.base.trace;

import java.util.Locale;

public class Tracing {

    /** The message with its arguments applied; level names the log level it is for. */
    public static String formatTrace(String level, String format, Object... args) {
        if (format == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    /** The trace context of the calling thread. */
    public static TraceInfo getTraceInfo() {
        return new TraceInfo();
    }

    /** The runnable to run with the caller's trace context; with no traces, the runnable itself. */
    public static Runnable wrapRunnable(Runnable runnable) {
        return runnable;
    }

    /** A traced job starts on this thread; with no traces recorded, nothing to do. */
    public static void begin(TraceInfo info) {
    }

    /** A traced job ends on this thread. */
    public static void end(TraceInfo info) {
    }

    /** A traced job ends with an error. */
    public static void error(TraceInfo info, Throwable e) {
    }
}
