/*
 * Samples CPU usage through a version-specific provider and adds each reading to every open event:
 * the current page's event, an optional process-wide event, and any named custom events.
 * onActivityStart opens a page event only when both the local and the remote switch allow that
 * page. onActivityStop and endCustomEvent pass finished events to the cache manager and drop them.
 * A negative reading or a missing /proc file turns sampling off for the rest of this instance's
 * life.
 */
package com.meituan.metrics.sampler.cpu;

import android.app.Activity;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsLocalSwitchConfigManager;
import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.sampler.MetricsSampler;
import com.meituan.metrics.util.AppUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CPU指标采集。
 * <p>
 * SDK 26 以前可直接读取 /proc/stat 和 /proc/self/stat, stat读取的是所有cpu汇总的内容。
 */
public class MetricsCpuSampler implements MetricsSampler {

    /**
     * Null while the current page is disabled, and after the event has been handed off on stop.
     */
    private CpuEvent activityEvent;
    private ProcessCpuEvent processEvent;
    /**
     * Keyed by metric name. A concurrent map lets sample() iterate over the values while entries
     * are added or removed.
     */
    private ConcurrentHashMap<String, CpuEvent> customEvents;
    /**
     * 当前采集CPU百分比
     */
    private double lastCpuUsage;
    private ICpuUsageProvider usageProvider;
    /**
     * Nothing in this class resets this flag once it is set.
     */
    private boolean disabled = false;

    public MetricsCpuSampler(boolean isProcessCpuAvailable) {
        customEvents = new ConcurrentHashMap<>();
        usageProvider = CpuUsageProviderFactory.create();

        if (isProcessCpuAvailable) {
            startProcessEvent();
        }
    }

    @Override
    public void onActivityStart(Activity activity) {
        String pageName = AppUtils.getPageName(activity, UserActionsProvider.getInstance().getCurrentPageTag());
        boolean pageEnableCpu = MetricsRemoteConfigManager.getInstance().isCpuPageEnabled(pageName);

        if (MetricsLocalSwitchConfigManager.getInstance().isCpuEnabled(pageName) && pageEnableCpu) {
            activityEvent = new CpuEvent(pageName);
            activityEvent.priority = 2;
            activityEvent.setEventId(MetricsActivityLifecycleManager.getInstance().getSessionId());
            activityEvent.setSequence(MetricsActivityLifecycleManager.getInstance().getPageIndex());
        } else {
            //禁用页面，指标置为0
            lastCpuUsage = 0;
            activityEvent = null;
        }
    }

    @Override
    public void sample() {
        if (disabled || usageProvider == null) {
            return;
        }

        // Skipping the read leaves the /proc provider's baseline unchanged, so the first reading
        // after an event opens spans the whole idle gap.
        if (activityEvent == null && processEvent == null && customEvents.size() == 0) {
            return;
        }

        try {
            double cpuRate = usageProvider.getCpuUsage();
            // The provider's baseline reading of 0 passes this check and is averaged into the open
            // events.
            if (cpuRate < 0) {
                disabled = true;
                return;
            }

            lastCpuUsage = cpuRate;
            if (activityEvent != null) {
                activityEvent.addSample(lastCpuUsage);
            }

            if (processEvent != null) {
                processEvent.addSample(lastCpuUsage);
            }

            if (customEvents.size() > 0) {
                for (CpuEvent e : customEvents.values()) {
                    e.addSample(lastCpuUsage);
                }
            }
        } catch (Throwable t) {
            // Only a missing file stops sampling; other errors are reported and sampling is
            // retried on the next tick.
            if (t instanceof FileNotFoundException) {
                disabled = true;
            }
            CrashReporter.reportThrowableWithCode(t, 1, "metrics_cpu_sampler", false);
        }
    }

    @Override
    public void onActivityStop(Activity activity) {
        if (activityEvent != null && usageProvider != null) {
            // The event is cleared after handoff so later samples do not reach an event that has
            // already been submitted.
            activityEvent.extras = AppUtils.getPageExtras(activity, "cpu");
            MetricsCacheManager.getInstance().handleEvent(activityEvent);
            activityEvent = null;
        }
    }

    /**
     * 进程维度Cpu信息
     */
    public void startProcessEvent() {
        // Does nothing if a process event already exists, so its accumulated samples are kept.
        if (processEvent == null) {
            processEvent = new ProcessCpuEvent(ProcessUtils.getCurrentProcessName());
            processEvent.setEventId(MetricsActivityLifecycleManager.getInstance().getSessionId());
        }
    }

    public void restartProcessEvent() {
        // Acts only while an event exists. It replaces that event with a fresh, empty one, and the
        // old event is discarded without being submitted.
        if (processEvent != null) {
            processEvent = new ProcessCpuEvent(ProcessUtils.getCurrentProcessName());
            processEvent.setEventId(MetricsActivityLifecycleManager.getInstance().getSessionId());
        }
    }

    public void startCustomEvent(String metricName) {
        CpuEvent event = new CpuEvent(metricName);
        event.priority = 2;
        event.setEventId(MetricsActivityLifecycleManager.getInstance().getSessionId());
        // Reusing a name replaces the earlier event and discards its samples.
        customEvents.put(metricName, event);
    }

    public void endCustomEvent(String value, Map<String, Object> extras) {
        // value must be the name given to startCustomEvent; unknown names are ignored.
        if (customEvents.containsKey(value)) {
            CpuEvent e = customEvents.get(value);
            // Null extras become an empty map before the event is handed off.
            e.extras = extras == null ? new HashMap<>() : extras;
            MetricsCacheManager.getInstance().handleEvent(e);
            // Removing the event stops sample() from adding more readings to it.
            customEvents.remove(value);
        }
    }

    public double getLastCpuUsage() {
        return lastCpuUsage;
    }

    public void stopProcessEvent() {
        // Drops the event without submitting it; startProcessEvent can create a new one
        // afterwards.
        processEvent = null;
    }

    /**
     * Returns null when no process event is running.
     */
    public ProcessCpuEvent getProcessEvent() {
        return processEvent;
    }
}
