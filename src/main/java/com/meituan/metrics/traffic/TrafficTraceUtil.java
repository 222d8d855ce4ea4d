package com.meituan.metrics.traffic;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.metrics.Metrics;

import java.util.Map;

/**
 * The traffic traces' day flags (Collect, P1, P0, P2: a day's collecting started, a day's alarm
 * sent), kept per date in the trace config storage, and the steps the main manager takes on all its
 * traces at once.
 */
public class TrafficTraceUtil {
    private static final String STORAGE = "new_metrics_trace_config";

    private static CIPStorageCenter storage() {
        return CIPStorageCenter.instance(Metrics.getInstance().getContext(), STORAGE, 2);
    }

    public static boolean hasTraceFlag(String type, String date) {
        return (Boolean) TrafficCipUtilInstance.getInstance().getValue(storage(), date, type, false);
    }

    public static void markTraceFlag(String type, String date) {
        TrafficCipUtilInstance.getInstance().setValue(storage(), date, type, true);
    }

    public static void saveTraces(Map<String, TrafficTrace> traces) {
        for (TrafficTrace trace : traces.values()) {
            trace.saveTraceStorage();
        }
    }

    /**
     * Switches each trace on (or off), so it counts what the traffic listeners hear from now on.
     */
    public static void restoreTraces(Map<String, TrafficTrace> traces, boolean enable) {
        for (TrafficTrace trace : traces.values()) {
            trace.onSwitchChanged(enable);
        }
    }

    /**
     * Clears each trace's stored data of the date; with remove, the traces are also switched off
     * and dropped, so new ones are made.
     */
    public static void clearTraces(Map<String, TrafficTrace> traces, String date, boolean remove) {
        for (TrafficTrace trace : traces.values()) {
            trace.clearTraceStorage(date);
            if (remove) {
                trace.onSwitchChanged(false);
            }
        }
        if (remove) {
            traces.clear();
        }
    }
}
