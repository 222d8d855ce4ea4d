// The IM SDK logging module's logger: formats each message and prints it to the Android log, and to a writer when one is set.
package com.sankuai.xm.log;

import android.util.Log;

import java.util.Locale;

public class MLogImpl {

    /**
     * The one shared instance that every static front (MLog, BaseLog, CoreLog) writes through.
     */
    private static final MLogImpl INSTANCE = new MLogImpl();

    /**
     * Volatile so that a writer set on one thread is seen by logging threads without locking.
     */
    private volatile ILoganWriter writer;

    public static MLogImpl getInstance() {
        return INSTANCE;
    }

    public void setWriter(ILoganWriter writer) {
        this.writer = writer;
    }

    /**
     * Never throws. A null format gives an empty line, and with no args the format is returned
     * untouched so a literal "%" survives. A bad pattern or mismatched args throws inside
     * String.format and the raw format is logged instead; for example format("%d ms", "x") gives
     * "%d ms". Locale.US keeps digits and separators the same on every device.
     */
    static String format(String format, Object... args) {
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

    /**
     * Each line goes to logcat first, whether or not a writer exists. Only logcat gets "MLog" in
     * place of a null tag; the writer still receives the null.
     */
    private void write(int priority, String level, String tag, String msg) {
        Log.println(priority, tag == null ? "MLog" : tag, msg);
        // Reads the field once, so a concurrent setWriter(null) cannot clear it between the check
        // and the call.
        ILoganWriter w = writer;
        // Lines logged while there is no writer, or before it reports ready, reach logcat only and
        // are not kept for later.
        if (w != null && w.isReady()) {
            w.writeTagged(tag, level, msg);
        }
    }

    public void verbose(String tag, String format, Object... args) {
        write(Log.VERBOSE, "V", tag, format(format, args));
    }

    public void debug(String tag, String format, Object... args) {
        write(Log.DEBUG, "D", tag, format(format, args));
    }

    public void info(String tag, String format, Object... args) {
        write(Log.INFO, "I", tag, format(format, args));
    }

    public void warn(String tag, String format, Object... args) {
        write(Log.WARN, "W", tag, format(format, args));
    }

    public void error(String tag, String format, Object... args) {
        write(Log.ERROR, "E", tag, format(format, args));
    }

    public void exception(String tag, Throwable throwable) {
        write(Log.ERROR, "E", tag, Log.getStackTraceString(throwable));
    }

    /**
     * Formats first and appends the trace only when there is one, so MLog.error with a throwable
     * and d(tag, throwable) share this path.
     */
    public void exceptionFormat(String tag, Throwable throwable, String format, Object... args) {
        String msg = format(format, args);
        if (throwable != null) {
            msg = msg + "\n" + Log.getStackTraceString(throwable);
        }
        write(Log.ERROR, "E", tag, msg);
    }
}
