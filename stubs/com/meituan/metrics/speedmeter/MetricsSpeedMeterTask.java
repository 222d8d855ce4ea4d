// Stand-in for the metrics speed meter: records named steps with their time since the task began; reporting goes to the log.
package com.meituan.metrics.speedmeter;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricsSpeedMeterTask {

    private static final String TAG = "SpeedMeter";
    private static final Map<String, MetricsSpeedMeterTask> CUSTOM_TASKS = new ConcurrentHashMap<>();

    private final String name;
    private final long startTime = SystemClock.elapsedRealtime();
    private final Map<String, Long> steps = new LinkedHashMap<>();

    protected MetricsSpeedMeterTask(String name) {
        this.name = name;
    }

    public static MetricsSpeedMeterTask create(String name) {
        return new MetricsSpeedMeterTask(name);
    }

    public static MetricsSpeedMeterTask createPageSpeedMeterTask(Activity activity) {
        return new MetricsSpeedMeterTask(activity == null ? "page" : activity.getClass().getName());
    }

    /**
     * Starts a named task that can be found again with {@link #obtain(String)}. An existing task
     * of that name is kept unless {@code replace} is set.
     */
    public static MetricsSpeedMeterTask createCustomSpeedMeterTask(String name, boolean replace) {
        if (name == null) {
            return null;
        }
        MetricsSpeedMeterTask task = CUSTOM_TASKS.get(name);
        if (task == null || replace) {
            task = new MetricsSpeedMeterTask(name);
            CUSTOM_TASKS.put(name, task);
        }
        return task;
    }

    public static MetricsSpeedMeterTask obtain(String name) {
        return name == null ? null : CUSTOM_TASKS.get(name);
    }

    public static void removeCustomSpeedMeterTask(String name) {
        if (name != null) {
            CUSTOM_TASKS.remove(name);
        }
    }

    public synchronized MetricsSpeedMeterTask recordStep(String step) {
        if (step != null) {
            steps.put(step, SystemClock.elapsedRealtime() - startTime);
        }
        return this;
    }

    public synchronized Map<String, Long> getSteps() {
        return new LinkedHashMap<>(steps);
    }

    public synchronized void report() {
        Log.i(TAG, name + " " + steps);
    }

    /** Reports the steps with the caller's extra tags. */
    public synchronized void report(Map<String, Object> extra) {
        Log.i(TAG, name + " " + steps + " " + extra);
    }
}
