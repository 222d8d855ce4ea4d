/*
 * Drives periodic performance sampling for a navigation session. init stores a config and pushes
 * its traffic settings to StreamManager. If the config is enabled, start creates a fresh NaviEvent
 * and schedules a task that runs every sampler against it and then calls event.sample(). stop
 * cancels the schedule and flushes the averages and the sample list. The order must be init,
 * start, stop: the default config has enable false, so start does nothing until init supplies an
 * enabled one.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.NaviSampler;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.cpu.NaviCpuSampler;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.mem.NaviMemSampler;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.stream.StreamManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NaviPerfSampleManager {

    /**
     * Seconds between samples, used until init replaces it with config.sampleInterval.
     */
    private static final int DEFAULT_INTERVAL = 10;
    private final List<NaviSampler> samplers;
    private PerformanceConfig config;
    private ScheduledExecutorService scheduler;
    private NaviEvent event;
    private int sampleInterval;

    public NaviPerfSampleManager() {
        config = new PerformanceConfig();
        samplers = new ArrayList<>();
        sampleInterval = DEFAULT_INTERVAL;
        samplers.add(new NaviCpuSampler());
        samplers.add(new NaviMemSampler());
    }

    /**
     * Samplers run in list order, CPU then memory, before sample() freezes the event's current
     * readings into an item.
     */
    private class NaviSampleRunnable implements Runnable {

        @Override
        public void run() {
            for (NaviSampler naviSampler : samplers) {
                naviSampler.sample(event, config);
            }
            event.sample();
        }
    }

    private void flushSamples() {
        event.report();
        event.recordSampleData();
    }



    /**
     * Traffic upload-all is on when either its own flag or the global reportAllToS3 flag is set.
     */
    private void applyTrafficConfig(){
        StreamManager.TrafficConfig trafficConfig = new StreamManager.TrafficConfig();
        trafficConfig.enable = config.trafficEnable;
        trafficConfig.duration = config.trafficDuration;
        trafficConfig.url = config.trafficUrls;
        trafficConfig.reportAllToS3 = config.trafficReportAll || config.reportAllToS3;
        trafficConfig.reportOverFlow = config.trafficReportOverFlow;
        trafficConfig.threshold = config.trafficThreshold;
        StreamManager.getInstance().setConfig(trafficConfig);
    }

    /**
     * A null config is reported and leaves the previous config and interval in place.
     * sampleInterval is taken as is, so a config value of 0 replaces the default of 10.
     */
    public void init(PerformanceConfig config) {

        if (config == null) {
            Statistic.newEntity().monitor(getClass(), "init", "performanceConfig is null");
            return;
        }
        try {
            this.config = config;
            this.sampleInterval = config.sampleInterval;
            applyTrafficConfig();

        } catch (Throwable ignored) {
        }
    }


    /**
     * The period is sampleInterval seconds with no initial delay. scheduleAtFixedRate rejects a
     * period of zero or less with IllegalArgumentException, which is swallowed here. In that case
     * nothing is sampled and expired-file cleanup is skipped.
     */
    public void start() {

        try {
            if (config == null || !config.enable) {


                return;
            }
            // Each start discards the previous event, so averages restart for every session.
            event = new NaviEvent(config);
            scheduler = JarvisProxy.newSingleThreadScheduledExecutor("mt_navi_perf_sample");
            scheduler.scheduleAtFixedRate(new NaviSampleRunnable(),
                    0,
                    sampleInterval,
                    TimeUnit.SECONDS);
            NaviPerfFileManager.getInstance().cleanExpiredFiles(NaviInit.getContext(), config.localFileInterval);
        } catch (Throwable ignored) {
        }
    }

    /**
     * flushSamples needs an event from an earlier start. Without one the null access throws, and
     * the exception is swallowed here. The flush also runs when no scheduler was active.
     */
    public void stop() {
        try {
            if (scheduler != null) {
                scheduler.shutdownNow();
                scheduler = null;
            }
            flushSamples();
        } catch (Throwable ignored) {
        }
    }

    @Keep
    public static class PerformanceConfig {

        public boolean enable;
        public boolean cpuEnable;
        public boolean memEnable;
        public boolean enableMemFromDebug;
        public int sampleInterval;
        public boolean reportAllToS3;
        /**
         * Age in milliseconds after which cached files are deleted; zero or less disables cleanup.
         */
        public int localFileInterval;
        public boolean trafficEnable;
        public List<String> trafficUrls;
        public long trafficDuration;
        public boolean trafficReportAll;
        public boolean trafficReportOverFlow;
        public long trafficThreshold;
    }
}
