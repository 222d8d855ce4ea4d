/*
 * Singleton that loads the monitor's native library once, and only when it is given a callback
 * that reports itself enabled.
 */
package com.meituan.miscmonitor;

import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.miscmonitor.callback.BugFixCallback;
import com.meituan.miscmonitor.util.InternalSoLoader;

public class BugFixPlugin {

    private static final String TAG = "Metrics.Fix";
    private static volatile BugFixPlugin instance;
    private boolean initialized;
    private BugFixCallback callback;

    private BugFixPlugin() {
    }

    public static BugFixPlugin getInstance() {
        if (instance == null) {
            synchronized (BugFixPlugin.class) {
                if (instance == null) {
                    instance = new BugFixPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Each early return leaves initialized false, so init can be called again; a repeat call after
     * success only logs. The callback is stored before the enable check, so it is kept even when
     * the plugin stays disabled.
     */
    public void init(BugFixCallback callback) {
        if (initialized) {
            XLog.logInfo(TAG, "has init, return!");
            return;
        }

        if (callback == null) {
            XLog.logInfo(TAG, "callback is null, return!");
            return;
        }

        this.callback = callback;

        if (!callback.enable()) {
            XLog.logInfo(TAG, "not enable, return!");
            return;
        }

        if (!InternalSoLoader.load(callback)) {
            XLog.logInfo(TAG, "metrics_monitor load failed!");
            return;
        }

        initialized = true;

    }

    /**
     * Needs a successful init first; without one it only logs.
     */
    public void start() {
        if (!initialized) {
            XLog.logInfo(TAG, "not init, can't start, return");
            return;
        }
    }
}
