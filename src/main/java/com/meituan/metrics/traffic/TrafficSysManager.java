package com.meituan.metrics.traffic;

import android.content.Context;

import com.meituan.metrics.util.BasicTrafficUnit;

/**
 * Samples the app's system traffic of today every 30 s on the traffic traces' thread and tells the
 * system-traffic listeners ({@link TrafficListenerProxy#addSysTrafficListener}).
 */
public class TrafficSysManager {
    private static final long SAMPLE_INTERVAL_MS = 30 * 1000;
    private static final TrafficSysManager INSTANCE = new TrafficSysManager();
    private volatile boolean started;

    /** Told today's received and sent bytes of the app at each sample. */
    public interface ISysTrafficListener {
        void onSysTrafficChanged(BasicTrafficUnit trafficUnit);
    }

    public static TrafficSysManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context) {
        if (started) {
            return;
        }
        started = true;
        final SystemTrafficProvider provider = new SystemTrafficProvider(context);
        MetricsTrafficManager.executor.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                BasicTrafficUnit unit = new BasicTrafficUnit();
                if (provider.fillTrafficUnit(unit)) {
                    TrafficListenerProxy.getInstance().onSysTrafficChanged(unit);
                }
            }
        }, 0, SAMPLE_INTERVAL_MS, "sampleSysTraffic");
    }
}
