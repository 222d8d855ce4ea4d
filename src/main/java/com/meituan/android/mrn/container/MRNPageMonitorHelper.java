/*
 * Runs page-monitoring work off the calling thread on one lazily created single-thread executor.
 * Tasks run one at a time in submit order, and an Exception from a task is logged instead of
 * ending the worker.
 */
package com.meituan.android.mrn.container;

import com.facebook.common.logging.FLog;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

/**
 * 页面监控助手，用于通用的工具函数实现
 */

public class MRNPageMonitorHelper {
    private static volatile ExecutorService executor;

    /**
     * Double-checked locking on the volatile field creates the executor only once, even with
     * concurrent first calls.
     */
    private static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (MRNPageMonitorHelper.class) {
                if (executor == null) {
                    executor = Jarvis.newSingleThreadExecutor("MRNPageMonitorReport");
                }
            }
        }
        return executor;
    }

    private MRNPageMonitorHelper() {
    }

    static void executeAsync(final Runnable run) {
        // Null tasks are dropped before anything is queued.
        if (run == null) {
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (run != null) {
                        run.run();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FLog.v("MRNPageMonitorHelper", "Runnable.run error:", ex);
                }
            }
        });
    }
}
