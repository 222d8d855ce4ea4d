/*
 * A lazily created singleton that keeps one prototype logger and gives each caller a new logger
 * made from it; the prototype starts as the do-nothing default and can be replaced.
 */
package com.meituan.android.mrn.component;

public class MRNBoxFsTimeLoggerDelegate {
    private IMRNBoxFsTimeLogger logger;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile MRNBoxFsTimeLoggerDelegate instance;

    private MRNBoxFsTimeLoggerDelegate() {
        logger = new DefaultMRNBoxFsTimeLogger();
    }

    public static MRNBoxFsTimeLoggerDelegate getInstance() {
        if (instance == null) {
            synchronized (MRNBoxFsTimeLoggerDelegate.class) {
                if (instance == null) {
                    instance = new MRNBoxFsTimeLoggerDelegate();
                }
            }
        }
        return instance;
    }

    public IMRNBoxFsTimeLogger getLogger() {
        // Returns logger.createLogger(), not the stored logger itself, so each caller gets its own
        // instance.
        return logger.createLogger();
    }

    public void setLogger(IMRNBoxFsTimeLogger logger) {
        // A null argument is ignored, which keeps the current prototype in place.
        if (logger != null) {
            this.logger = logger;
        }
    }
}
