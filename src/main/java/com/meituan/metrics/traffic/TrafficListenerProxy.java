/*
 * Keeps three listener lists in one process-wide instance: traffic listeners, system-traffic
 * listeners and trace-report listeners. A finished request enters through onTrafficRecord, which
 * first gives it to each network interceptor and then hands it on with kind 1000 to the traces and
 * background listeners. A self-reported record skips the interceptors and enters that second step
 * directly with its own kind. System samples fan out through onSysTrafficChanged.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.traffic.trace.MetricsTrafficListener;
import com.meituan.metrics.util.BasicTrafficUnit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the traffic listeners and hands each finished request's record to them.
 */
public final class TrafficListenerProxy {

    private static final TrafficListenerProxy INSTANCE = new TrafficListenerProxy();

    /**
     * Copy-on-write lists are iterated over a snapshot, so a listener added or removed during a
     * dispatch causes no ConcurrentModificationException and takes part from the next dispatch on.
     */
    private final List<MetricsTrafficListener> listeners = new CopyOnWriteArrayList<>();
    private final List<TrafficSysManager.ISysTrafficListener> sysListeners = new CopyOnWriteArrayList<>();
    private final List<OnTraceReportListener> traceReportListeners = new CopyOnWriteArrayList<>();

    private TrafficListenerProxy() {
    }

    public static TrafficListenerProxy getInstance() {
        return INSTANCE;
    }

    public void addListener(MetricsTrafficListener listener) {
        // Null and an already registered listener are ignored, so each listener hears a record
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Also unregisters a traffic-intercepted listener that was added through the traffic manager.
     */
    public void removeListener(MetricsTrafficListener listener) {
        listeners.remove(listener);
        MetricsTrafficManager.getInstance().getOnTrafficInterceptedListeners().remove(listener);
    }

    void onTrafficRecord(TrafficRecord record) {
        for (MetricsTrafficListener listener : listeners) {
            if (listener instanceof MetricsNetworkInterceptor) {
                ((MetricsNetworkInterceptor) listener).onNetworkRecord(record);
            }
        }
        // Runs after every interceptor has had the record, so a listener that is both an
        // interceptor and a trace sees onNetworkRecord before onTrafficIntercepted.
        onTrafficIntercepted(record, 1000);
    }

    /**
     * Hands a record to the traffic traces that are switched on; fd is the kind of record (1000
     * for a request of this process, as the clients that report their own records pass too).
     */
    void onTrafficIntercepted(TrafficRecord record, int fd) {
        for (MetricsTrafficListener listener : listeners) {
            // A switched-off trace that is also an IBgSysTrafficListener falls to the else branch
            // and still gets the record through onTrafficRecord.
            if (listener instanceof TrafficTrace && ((TrafficTrace) listener).isEnabled()) {
                ((TrafficTrace) listener).onTrafficIntercepted(record, fd);
            } else if (listener instanceof IBgSysTrafficListener) {
                ((IBgSysTrafficListener) listener).onTrafficRecord(record, fd);
            }
        }
    }

    public void addSysTrafficListener(TrafficSysManager.ISysTrafficListener listener) {
        if (listener != null && !sysListeners.contains(listener)) {
            sysListeners.add(listener);
        }
    }

    public void removeSysTrafficListener(TrafficSysManager.ISysTrafficListener listener) {
        sysListeners.remove(listener);
    }

    void onSysTrafficChanged(BasicTrafficUnit unit) {
        for (TrafficSysManager.ISysTrafficListener listener : sysListeners) {
            listener.onSysTrafficChanged(unit);
        }
    }

    public void addTraceReportListener(OnTraceReportListener listener) {
        if (listener != null && !traceReportListeners.contains(listener)) {
            traceReportListeners.add(listener);
        }
    }

    /**
     * Returns the live list rather than a copy, so what a caller adds or removes changes who is
     * told.
     */
    public List<OnTraceReportListener> getTraceReportListeners() {
        return traceReportListeners;
    }
}
