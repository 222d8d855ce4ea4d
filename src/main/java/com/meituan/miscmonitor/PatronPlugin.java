/*
 * Singleton that passes an enabled PatronCallback to Patrons at most once.
 */
package com.meituan.miscmonitor;

import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.miscmonitor.callback.PatronCallback;
import com.meituan.miscmonitor.monitor.Patrons;

public class PatronPlugin {

    private static final String TAG = "Metrics.Patron";
    private static volatile PatronPlugin instance;

    private PatronPlugin() {

    }

    public static PatronPlugin getInstance() {
        if (instance == null) {
            synchronized (PatronPlugin.class) {
                if (instance == null) {
                    instance = new PatronPlugin();
                }
            }
        }
        return instance;
    }

    private static volatile boolean initialized;

    /**
     * initialized is static and becomes true after the first call with a non-null, enabled
     * callback, whatever Patrons.init returns. That result is only logged, and every later call
     * does nothing.
     */
    public void init(PatronCallback callback) {
        if (!initialized) {
            if (callback == null) {
                XLog.logError(TAG, "callback is null, return");
            } else if (!callback.enable()) {
                XLog.logInfo(TAG, "not enable,return");
            } else {
                XLog.logInfo(TAG, "init res: " + Patrons.getInstance().init(callback));
                initialized = true;
            }
        }
    }

}
