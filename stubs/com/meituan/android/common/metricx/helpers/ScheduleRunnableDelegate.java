// Stand-in for the metrics SDK's scheduled-task wrapper: runs the task it wraps.
package com.meituan.android.common.metricx.helpers;

public class ScheduleRunnableDelegate implements Runnable {

    private final Runnable runnable;

    public ScheduleRunnableDelegate(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (runnable != null) {
            runnable.run();
        }
    }
}
