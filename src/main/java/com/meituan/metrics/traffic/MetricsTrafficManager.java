package com.meituan.metrics.traffic;

import android.content.Context;

import com.meituan.metrics.traffic.trace.SysSummaryTrafficTrace;
import com.meituan.metrics.util.ScheduleHandler;
import com.sankuai.common.utils.ProcessUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The traffic monitor's switch: once started (by Metrics.init, unless the config disables traffic
 * stats), each request's record that a tracker finishes goes to the traffic listeners and the
 * traffic-intercepted listeners; before, records are dropped. In the main process it also starts the
 * daily traffic traces ({@link TrafficTraceMainManager}) on the app's system traffic samples
 * ({@link TrafficSysManager}); its own trace is the summary of all the traffic the traces hear.
 */
public final class MetricsTrafficManager {

    private static final MetricsTrafficManager INSTANCE = new MetricsTrafficManager();
    /** The traffic traces' own thread. */
    public static final ScheduleHandler executor = new ScheduleHandler(Executors.newSingleThreadScheduledExecutor());

    private volatile Context context;
    private final SysSummaryTrafficTrace trace = new SysSummaryTrafficTrace();
    private final List<OnTrafficInterceptedListener> onTrafficInterceptedListeners = new CopyOnWriteArrayList<>();

    private MetricsTrafficManager() {
    }

    public static MetricsTrafficManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        if (ProcessUtils.isMainProcess(context)) {
            TrafficTraceMainManager.getInstance().init();
            TrafficSysManager.getInstance().start(context);
        }
        TrafficBgSysManager.getInstance().init(context);
    }

    public TrafficTrace getTrace() {
        return trace;
    }

    public void addTrafficInterceptedListener(OnTrafficInterceptedListener listener) {
        if (listener != null && !onTrafficInterceptedListeners.contains(listener)) {
            onTrafficInterceptedListeners.add(listener);
        }
    }

    /**
     * The registered listeners themselves: removing one from this list unregisters it.
     */
    public List<OnTrafficInterceptedListener> getOnTrafficInterceptedListeners() {
        return onTrafficInterceptedListeners;
    }

    public void onTrafficRecord(TrafficRecord record) {
        if (context == null) {
            return;
        }
        TrafficListenerProxy.getInstance().onTrafficRecord(record);
        for (OnTrafficInterceptedListener listener : onTrafficInterceptedListeners) {
            listener.onTrafficIntercepted(record.url, record.txBytes, record.rxBytes,
                    record.requestHeaders, record.responseHeaders);
        }
    }
}
