// The work engine's logger: a replaceable sink for debug/info/warning/error lines (default: android.util.Log).
package com.sankuai.saas.foundation.offline.workmanager;

import android.util.Log;

public class Logger {

    /**
     * Volatile, so a logger set on one thread is seen by every thread that calls get().
     */
    private static volatile Logger sLogger = new Logger();

    public static Logger get() {
        return sLogger;
    }

    /**
     * Replaces the process-wide logger for later get() calls. Objects that already stored the old
     * logger keep using it.
     */
    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    /**
     * Only the first throwable is passed on and any extra ones are dropped. Passing none gives
     * null.
     */
    private static Throwable first(Throwable... throwable) {
        return throwable != null && throwable.length > 0 ? throwable[0] : null;
    }

    /**
     * Each level forwards to the matching android.util.Log call. Subclass and override these to
     * send lines elsewhere.
     */
    public void verbose(String tag, String message, Throwable... throwable) {
        Log.v(tag, message, first(throwable));
    }

    public void debug(String tag, String message, Throwable... throwable) {
        Log.d(tag, message, first(throwable));
    }

    public void info(String tag, String message, Throwable... throwable) {
        Log.i(tag, message, first(throwable));
    }

    public void warning(String tag, String message, Throwable... throwable) {
        Log.w(tag, message, first(throwable));
    }

    public void error(String tag, String message, Throwable... throwable) {
        Log.e(tag, message, first(throwable));
    }
}
