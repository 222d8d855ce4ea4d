/*
 * Gates calls to a CrashStatistics object behind an enabled flag. Until start creates and starts
 * one, putInfo, recordEvent and the two report methods do nothing. reset stops the object and
 * clears the singleton, so the next getInstance builds a new manager that is disabled. Calls with
 * an empty required string, or a null throwable, are dropped instead of being forwarded.
 */
package com.meituan.crashreporter.crash;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.crashreporter.CrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashStatisticsManager {

    private CrashStatistics statistics;

    private boolean enabled;

    private volatile static CrashStatisticsManager instance;

    private CrashStatisticsManager() {
    }

    /**
     * Uses double-checked locking on the volatile field, so only the first callers race into the
     * lock and later calls return without synchronizing.
     */
    public static CrashStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (CrashStatisticsManager.class) {
                if (instance == null) {
                    instance = new CrashStatisticsManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        if (statistics != null) {
            statistics.stop();
        }
        enabled = false;
        // Anyone still holding the old instance keeps a disabled manager, because enabled was set
        // to false before the reference was dropped.
        instance = null;
    }

    public void putInfo(String key, String value) {
        if (!(!enabled || statistics == null || TextUtils.isEmpty(value) || TextUtils.isEmpty(key))) {
            statistics.putInfo(key, value);
        }
    }

    public void recordEvent(String key, String eventKey, String eventValue, String extra) {
        // The key argument is not tested for emptiness; only eventKey, eventValue and extra are.
        if (!(!enabled || statistics == null || TextUtils.isEmpty(eventValue) || TextUtils.isEmpty(eventKey) || TextUtils.isEmpty(extra))) {
            statistics.recordEvent(key, eventKey, eventValue, extra);
        }
    }

    public void start(Context context) {
        enabled = true;
        statistics = new CrashStatistics(context);
        statistics.start();
    }

    public void reportCrash(String crashTrace, String message, boolean isJavaCrash, boolean isSystemCrash) {
        if (enabled && statistics != null) {
            statistics.reportCrash(crashTrace, CrashReporter.getEnvironment(), message, isJavaCrash, isSystemCrash);
        }
    }

    public void reportException(Throwable e, String msg, boolean sync) {
        if (enabled && statistics != null && e != null) {
            // The stack trace is rendered into a string through printStackTrace and then sent as
            // the crash trace.
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            statistics.reportCrash(writer.toString(), CrashReporter.getEnvironment(), msg, sync, true);
        }
    }

}
