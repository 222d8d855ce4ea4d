/*
 * Runs monitoring tasks off the caller thread on one lazily created, process-wide single-thread
 * executor, so tasks run one at a time in submission order. execute wraps each task so an
 * exception is printed and logged through FLog instead of escaping to the worker thread.
 */
package com.meituan.android.mrn.monitor;

import com.facebook.common.logging.FLog;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

public class MRNMonitorThreadService {

    /**
     * volatile makes the double-checked creation in getExecutor publish a fully built executor to
     * other threads.
     */
    private static volatile ExecutorService executor;

    private static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (MRNMonitorThreadService.class) {
                if (executor == null) {
                    executor = Jarvis.newSingleThreadExecutor("MRNMonitorReportThread");
                }
            }
        }
        return executor;
    }

    private MRNMonitorThreadService() {

    }

    /**
     * Null tasks are ignored rather than queued.
     */
    static void execute(final Runnable task) {
        if (task == null) {
            return;
        }
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FLog.v("MRNMonitorThreadService", "Runnable.run error:", e);
                }
            }
        };
        getExecutor().execute(r);
    }
}
