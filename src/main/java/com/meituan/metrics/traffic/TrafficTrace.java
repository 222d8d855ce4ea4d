package com.meituan.metrics.traffic;

import com.meituan.metrics.Trace;
import com.meituan.metrics.traffic.trace.MetricsTrafficListener;

/**
 * One traffic trace: named by its tag, switched on and off, it hears each intercepted record while
 * on, saves what it counted to its store, clears a date's store and fetches a date's data for the
 * report.
 */
public abstract class TrafficTrace extends Trace implements MetricsTrafficListener {

    public TrafficTrace(String name) {
        super(name);
    }

    public String getName() {
        return getTag();
    }

    public boolean isEnabled() {
        return isActive();
    }

    public void onSwitchChanged(boolean on) {
        setActive(on);
    }

    public void onTrafficIntercepted(TrafficRecord record, int fd) {
    }

    public abstract void clearTraceStorage(String date);

    public abstract void saveTraceStorage();

    public abstract Object fetchTraceForReport(String date, TrafficDispatcher dispatcher);
}
