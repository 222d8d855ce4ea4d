/*
 * Starts a monitor that sets the check-update flag to 0 and then, once per second, stores the
 * milliseconds elapsed since the task started as the check-update missed time. The returned
 * ScheduledFuture is the only handle for stopping these periodic writes, and CheckUpdateReportTask
 * cancels it once a check has finished.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import com.meituan.mtwebkit.internal.MTWebViewConfigManager;
import com.meituan.mtwebkit.internal.task.StreamTask;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CheckUpdateMissMonitorTask extends StreamTask<ScheduledFuture<?>> {

    private static final String threadName = "MTWebView-CheckUpdateTimeMissed";
    private static final int periodMillis = 1000;
    private ScheduledExecutorService executor;

    @Override
    protected ScheduledFuture<?> execute() throws Throwable {
        // The flag stays 0 until CheckUpdateReportTask sets it to 1, and CheckUpdateMissReportTask
        // reports a miss only while it reads 0.
        MTWebViewConfigManager.setCheckUpdateFlag(0);
        // 每秒刷新一次从开始到现在的 miss 时长
        final long startTime = System.currentTimeMillis();
        executor = Jarvis.newSingleThreadScheduledExecutor(threadName);
        ScheduledFuture<?> future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The first run has zero delay, so the stored value starts near "0" and reads
                // about "3000" after three seconds.
                MTWebViewConfigManager.setCheckUpdateTimeMissed(String.valueOf(System.currentTimeMillis() - startTime));
            }
        }, 0, periodMillis, TimeUnit.MILLISECONDS);
        return future;
    }
}
