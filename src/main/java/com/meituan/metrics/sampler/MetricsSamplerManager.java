/*
 * Keeps one shared set of samplers and drives them through ThreadManager. start() builds the cpu,
 * memory and, from API 24, fps samplers, registers for activity lifecycle events through AppBus
 * and posts the first sampling run. Each run samples every sampler, feeds any attached
 * RealTimeMonitor and then reposts itself, so sampling goes on once begun. Activity start and stop
 * callbacks are reposted to the same thread, so they reach the samplers in order with the runs.
 */
package com.meituan.metrics.sampler;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.metrics.sampler.cpu.MetricsCpuSampler;
import com.meituan.metrics.sampler.fps.MetricsFpsSamplerNougatImpl;
import com.meituan.metrics.sampler.memory.MetricsMemorySampler;
import com.meituan.metrics.util.thread.ThreadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the samplers: each page's events open when its activity starts and are reported when it
 * stops, and every sampler takes a reading once a second while the app runs. All sampler calls
 * run on the metrics looper thread.
 */
public final class MetricsSamplerManager implements Application.ActivityLifecycleCallbacks {

    private static final long SAMPLE_INTERVAL_MS = 1000;
    private static final MetricsSamplerManager INSTANCE = new MetricsSamplerManager();

    /**
     * Copy-on-write, so the looper thread can iterate this list while start() adds samplers from
     * another thread.
     */
    private final List<MetricsSampler> samplers = new CopyOnWriteArrayList<>();
    private MetricsCpuSampler cpuSampler;
    private MetricsMemorySampler memorySampler;
    private MetricsFpsSamplerNougatImpl fpsSampler;
    /**
     * Guarded by start()'s lock; it makes a second start() do nothing.
     */
    private boolean started;
    private volatile RealTimeMonitor realTimeMonitor;

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            for (MetricsSampler sampler : samplers) {
                sampler.sample();
            }
            // Read once into a local, so a concurrent setRealTimeMonitor(null) cannot clear it
            // between the check and the calls.
            RealTimeMonitor monitor = realTimeMonitor;
            if (monitor != null) {
                // cpuSampler is assigned in start() before this task is first posted, so it is set
                // whenever this runs.
                monitor.onCpu(cpuSampler.getLastCpuUsage());
                Runtime runtime = Runtime.getRuntime();
                // Used heap in bytes divided by 1024*1024 gives MB: 96 MB total with 32 MB free
                // reports 64.0.
                monitor.onMemory((runtime.totalMemory() - runtime.freeMemory()) / (1024.0 * 1024.0));
                // Null below API 24, where no fps sampler is created, so no fps is shown there.
                if (fpsSampler != null) {
                    monitor.onFPS(fpsSampler.getRealTimeFps());
                }
            }
            // Because the repost comes after the work, runs are one second apart from the end of
            // each run, not on a fixed clock.
            ThreadManager.getInstance().postDelayed(this, SAMPLE_INTERVAL_MS);
        }
    };

    private MetricsSamplerManager() {
    }

    public static MetricsSamplerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the samplers (with their process-wide events) once and starts sampling.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        cpuSampler = new MetricsCpuSampler(true);
        samplers.add(cpuSampler);
        memorySampler = new MetricsMemorySampler(true);
        samplers.add(memorySampler);
        // Frame metrics come from API 24 (N) on, delivered on the metrics looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fpsSampler = new MetricsFpsSamplerNougatImpl(new Handler(ThreadManager.getInstance().getLooper()));
            samplers.add(fpsSampler);
        }
        AppBus.getInstance().registerActivityLifecycleCallbacks(this);
        ThreadManager.getInstance().postDelayed(sampleTask, SAMPLE_INTERVAL_MS);
    }

    /**
     * The monitor is shown each second's readings; null stops that.
     */
    public void setRealTimeMonitor(RealTimeMonitor monitor) {
        realTimeMonitor = monitor;
    }

    public MetricsCpuSampler getCpuSampler() {
        return cpuSampler;
    }

    public MetricsMemorySampler getMemorySampler() {
        return memorySampler;
    }

    public MetricsFpsSamplerNougatImpl getFpsSampler() {
        return fpsSampler;
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        // The activity is captured and handed over later on the metrics thread, so the samplers
        // see it after this callback has returned.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (MetricsSampler sampler : samplers) {
                    sampler.onActivityStart(activity);
                }
            }
        });
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (MetricsSampler sampler : samplers) {
                    sampler.onActivityStop(activity);
                }
            }
        });
    }

    /**
     * Only the started and stopped callbacks matter to the samplers; the others do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
