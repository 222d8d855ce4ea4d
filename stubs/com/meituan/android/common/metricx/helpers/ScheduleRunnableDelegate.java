// Stand-in for the metrics SDK's scheduled-task wrapper: runs the wrapped task, so that a failing task does not cancel the executor's later runs.
package com.meituan.android.common.metricx.helpers;

import android.util.Log;

public class ScheduleRunnableDelegate implements Runnable {

    private final Runnable runnable;

    public ScheduleRunnableDelegate(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (runnable == null) {
            return;
        }
        try {
            runnable.run();
        } catch (RuntimeException e) {
            Log.e("ScheduleRunnable", "scheduled task failed", e);
        }
    }
}
