/*
 * Collects memory readings for the current process and attaches them to page-level, process-level
 * and named memory events, which are reported through MetricsCacheManager. An activity start opens
 * a page event only when both the remote config and the local switch enable that page, and the
 * matching stop reports it. The process event is created in the constructor or by
 * initProcessEvent, and named events come and go through addMemoryEvent and finishMemoryEvent.
 * Every call to sample takes one throttled memory snapshot and applies it to all events that are
 * open at that moment.
 */
package com.meituan.metrics.sampler.memory;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.crashreporter.util.ProcessUtil;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsLocalSwitchConfigManager;
import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.sampler.MetricsSampler;
import com.meituan.metrics.util.AppUtils;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.common.utils.NumberUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricsMemorySampler implements MetricsSampler {

    /**
     * Set to zero when a page is not sampled, but never read in this class.
     */
    private long startTime;

    /**
     * Elapsed-realtime millis of the last accepted sample, used by the one-second throttle; zero
     * means no recent sample.
     */
    private long lastSampleTime;

    /**
     * Event for the page currently in the foreground, or null when that page is not sampled.
     */
    private MemoryEvent currentEvent;

    private ProcessMemoryEvent processEvent;

    /**
     * Named events keyed by name; a concurrent map because they can be added and finished apart
     * from sampling.
     */
    private ConcurrentHashMap<String, MemoryEvent> memoryEvents = new ConcurrentHashMap<String, MemoryEvent>();

    /**
     * Heap limit in KB, for example a 256 MB maxMemory shifted right by 10 gives 262144.
     */
    private int maxMemoryKb;

    public MetricsMemorySampler(boolean sampleProcess) {
        maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() >> 10);
        if (sampleProcess) {
            initProcessEvent();
        }
    }

    @Override
    public void onActivityStart(Activity activity) {
        // The page name comes from the activity plus the current page tag, and the same name is
        // used for both config checks.
        String pageName = AppUtils.getPageName(activity, UserActionsProvider.getInstance().getCurrentPageTag());
        boolean isEnabledPage = MetricsRemoteConfigManager.getInstance().isMemorySampleEnabled(pageName);
        boolean isSampleItem = MetricsLocalSwitchConfigManager.getInstance().isMemorySwitchOn(pageName) && isEnabledPage;
        if (isSampleItem) {
            // Reads the heap limit again if the earlier value was not positive.
            if (maxMemoryKb <= 0) {
                maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() >> 10);
            }
            currentEvent = new MemoryEvent(pageName, maxMemoryKb);
            currentEvent.priority = 2;
            // Links the page event to the lifecycle session and to the page's index within it.
            currentEvent.setEventId(MetricsActivityLifecycleManager.getInstance().getSessionId());
            currentEvent.setSequence(MetricsActivityLifecycleManager.getInstance().getPageIndex());
        } else {
            // With currentEvent null, onActivityStop reports nothing for a page that is not enabled
            // both remotely and locally.
            startTime = 0;
            currentEvent = null;
        }
    }

    @Override
    public void onActivityStop(Activity activity) {
        if (currentEvent != null) {
            // Takes a final reading before reporting, but the one-second throttle in sample can
            // still skip it.
            sample();
            currentEvent.extras = AppUtils.getPageExtras(activity, "memory");
            MetricsCacheManager.getInstance().handleEvent(currentEvent);
            currentEvent = null;
            // Resetting the throttle lets the next page's first sample run at once.
            lastSampleTime = 0;
        }
    }

    @Override
    public void sample() {
        try {
            // Skips all system queries when there is no event to update.
            if (currentEvent != null || processEvent != null || memoryEvents.size() > 0) {
                long elapseRealtimeMillis = TimeUtil.elapsedTimeMillis();
                // sample at most once per second, and not within the first 2 seconds after process start
                if (elapseRealtimeMillis - lastSampleTime < 1000) {
                    return;
                }
                if (elapseRealtimeMillis - TimeUtil.processStartElapsedTimeMillis() < 2000) {
                    return;
                }
                lastSampleTime = elapseRealtimeMillis;
                // Subtraction binds tighter than the shift, so the used bytes are converted to KB,
                // for example 64 MB used gives 65536.
                int usedMemory = (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() >> 10);
                // values in KB, -1 when unavailable
                int totalPss = -1;
                int javaHeap = -1;
                int nativeHeap = -1;
                int code = -1;
                int stack = -1;
                int graphics = -1;
                int vss = -1;
                int privateOther = -1;

                Context context = Metrics.getInstance().getContext();
                if (context != null) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        // Asks for this process's own pid only, so at most the first entry is
                        // used.
                        Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                        Debug.MemoryInfo info = null;
                        if (memInfos != null && memInfos.length > 0) {
                            info = memInfos[0];
                        }
                        if (info != null) {
                            totalPss = info.getTotalPss();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // On API 23 and above the summary stat replaces the getTotalPss
                                // value, and a missing or unparsable stat leaves -1.
                                totalPss = NumberUtils.parseInt(info.getMemoryStat("summary.total-pss"), -1);
                                javaHeap = NumberUtils.parseInt(info.getMemoryStat("summary.java-heap"), -1);
                                nativeHeap = NumberUtils.parseInt(info.getMemoryStat("summary.native-heap"), -1);
                                code = NumberUtils.parseInt(info.getMemoryStat("summary.code"), -1);
                                stack = NumberUtils.parseInt(info.getMemoryStat("summary.stack"), -1);
                                graphics = NumberUtils.parseInt(info.getMemoryStat("summary.graphics"), -1);
                                privateOther = NumberUtils.parseInt(info.getMemoryStat("summary.private-other"), -1);
                                vss = ProcessUtil.getVmSizeKb();
                            }
                        }
                    }
                }
                // The same snapshot goes to the page event, the process event and every named
                // event.
                if (currentEvent != null) {
                    currentEvent.updateMemory(totalPss, javaHeap, nativeHeap, code, stack, graphics, usedMemory, vss, privateOther);
                }
                if (processEvent != null) {
                    processEvent.updateMemory(totalPss, javaHeap, nativeHeap, code, stack, graphics, usedMemory, vss, privateOther);
                }
                if (memoryEvents.size() > 0) {
                    for (MemoryEvent memoryEvent : memoryEvents.values()) {
                        memoryEvent.updateMemory(totalPss, javaHeap, nativeHeap, code, stack, graphics, usedMemory, vss, privateOther);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if a process event already exists, so repeated calls keep the same event.
     */
    public void initProcessEvent() {
        if (processEvent == null) {
            processEvent = new ProcessMemoryEvent(maxMemoryKb);
            processEvent.setProcessName(ProcessUtils.getCurrentProcessName());
            processEvent.setEventId(MetricsActivityLifecycleManager.getInstance().getSessionId());
        }
    }

    /**
     * Only replaces an existing event, starting fresh readings under the current session id; after
     * clearProcessEvent it does nothing.
     */
    public void resetProcessEvent() {
        if (processEvent != null) {
            processEvent = new ProcessMemoryEvent(maxMemoryKb);
            processEvent.setProcessName(ProcessUtils.getCurrentProcessName());
            processEvent.setEventId(MetricsActivityLifecycleManager.getInstance().getSessionId());
        }
    }

    /**
     * Putting an existing name replaces that event and discards its earlier readings.
     */
    public void addMemoryEvent(String name) {
        if (maxMemoryKb <= 0) {
            maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() >> 10);
        }
        MemoryEvent memoryEvent = new MemoryEvent(name, maxMemoryKb);
        memoryEvent.priority = 2;
        memoryEvent.setEventId(MetricsActivityLifecycleManager.getInstance().getSessionId());
        memoryEvents.put(name, memoryEvent);
    }

    /**
     * An unknown name is ignored; otherwise the event gets a final throttled sample, the tags or
     * an empty map as extras, and is reported and removed.
     */
    public void finishMemoryEvent(String name, Map<String, Object> tags) {
        if (memoryEvents.containsKey(name)) {
            sample();
            MemoryEvent memoryEvent = memoryEvents.get(name);
            memoryEvent.extras = tags == null ? new HashMap<String, Object>() : tags;
            MetricsCacheManager.getInstance().handleEvent(memoryEvent);
            memoryEvents.remove(name);
        }
    }

    /**
     * The value is in KB.
     */
    public double getMaxValue() {
        return maxMemoryKb;
    }

    /**
     * Stops process-level sampling until initProcessEvent is called again.
     */
    public void clearProcessEvent() {
        processEvent = null;
    }

    /**
     * Returns the process-wide memory event.
     *
     * @return the process memory event, or null if none
     */
    public ProcessMemoryEvent getProcessEvent() {
        return processEvent;
    }
}
