/*
 * Console sink for the log pipeline, kept as a single lazily created instance. It forwards info
 * and error lines to Android's Log only when the application context reports a debuggable build.
 * Nothing needs opening, and the level argument is not used here.
 */
package com.dianping.codelog.Appender;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.codelog.Utils.AppUtils;

public final class ConsoleAppender implements Appender {
    private static ConsoleAppender instance;

    private ConsoleAppender() {
    }

    public static ConsoleAppender getInstance(){
        // Created on first request; the instance holds no state of its own.
        if (instance == null) {
            instance = new ConsoleAppender();
        }
        return instance;
    }

    @Override
    public void open() {
        // do nothing
    }

    @Override
    public void writeError(String level, String clazz, String message) {
        // The context passed here stays null until NovaCodeLog.init has stored one.
        if (AppUtils.isDebuggable(NovaCodeLog.getAppContext())) {
            Log.e(clazz, message);
         }
    }

    @Override
    public void writeInfo(String level, String clazz, String message) {
        if (AppUtils.isDebuggable(NovaCodeLog.getAppContext())) {
            Log.i(clazz, message);
         }
    }
}
