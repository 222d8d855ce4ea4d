/*
 * Wraps a Runnable so that each run is timed with TimeUtil. A run longer than 30 seconds is
 * reported through Babel as a "slowTrafficTask" log carrying the elapsed milliseconds and the tag
 * given to the constructor.
 */
package com.meituan.metrics.util;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.helpers.ScheduleRunnableDelegate;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.Executor;

public class TrafficScheduleRunnableDelegate extends ScheduleRunnableDelegate {

    private final Executor executor;
    private static final long SLOW_TASK_THRESHOLD_MS = 30_000L;
    private String logTag;

    public TrafficScheduleRunnableDelegate(Runnable runnable, String logTag) {
        super(runnable);
        executor = Jarvis.newSingleThreadExecutor("reportSlowTrafficTask");
        this.logTag = logTag;
    }

    @Override
    public void run() {
        long start = TimeUtil.currentTimeMillis();
        super.run();
        long cost = TimeUtil.currentTimeMillis() - start;
        // The comparison is strict: 30 000 ms is not reported, 30 001 ms is. A run that throws
        // skips the report.
        if (cost > SLOW_TASK_THRESHOLD_MS) {
            Log.Builder log = new Log.Builder(logTag)
                    .tag("slowTrafficTask")
                    .generalChannelStatus(true)
                    .value(cost);

            Babel.report(log.build());
        }
    }
}
