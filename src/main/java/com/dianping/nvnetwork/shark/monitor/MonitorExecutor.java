/*
 * Lazily created process-wide holder of one scheduled executor that runs the network-monitor work,
 * for example the sample tasks queued by DataSource. getInstance uses double-checked locking on a
 * volatile field, and the instance initializer creates the executor during construction. As a
 * result, execute, schedule and scheduleWithFixedDelay can delegate to it straight away.
 */
package com.dianping.nvnetwork.shark.monitor;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.android.jarvis.JarvisThreadPriority;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MonitorExecutor {

    private static volatile MonitorExecutor instance = null;

    private MonitorExecutor() {
    }

    public static MonitorExecutor getInstance() {
        if (instance == null) {
            synchronized (MonitorExecutor.class) {
                if (instance == null) {
                    instance = new MonitorExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public ScheduledFuture schedule(Runnable runnable, long delay, TimeUnit unit){
        return executor.schedule(runnable,delay,unit);
    }

    public ScheduledFuture scheduleWithFixedDelay(Runnable runnable, long delay, long period, TimeUnit unit){
        return executor.scheduleWithFixedDelay(runnable,delay,period,unit);
    }

    /**
     * Declared below the methods, but it is assigned by the instance initializer while the
     * constructor runs, before any method can be called.
     */
    private ScheduledExecutorService executor;

    {
        executor = Jarvis.newSingleThreadScheduledExecutor("example_nvnetwork_shark_net_quality_monitor", JarvisThreadPriority.PRIORITY_LOW);
    }

}
