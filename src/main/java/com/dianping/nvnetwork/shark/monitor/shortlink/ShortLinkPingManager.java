package com.dianping.nvnetwork.shark.monitor.shortlink;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.shark.monitor.MonitorExecutor;
import com.dianping.nvnetwork.shark.monitor.NetMonitorStatus;
import com.dianping.nvnetwork.shark.monitor.OnInternalNetStatusListener;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Pings over short links: an HTTP HEAD to the ping URL (or to a host's root), every interval and
 * on demand. The time to the response is a TTFB sample for ShortLinkNetDataProcess; a round in
 * which no request gets a response reports the short link BAD.
 */
public class ShortLinkPingManager {

    private final long intervalMs;

    private final int timeoutMs;

    private final int count;

    private final OnInternalNetStatusListener listener;

    private ScheduledFuture<?> periodic;

    private ScheduledFuture<?> pending;

    public ShortLinkPingManager(double intervalMs, int timeoutMs, int count,
                                @NonNull OnInternalNetStatusListener listener) {
        this.intervalMs = (long) intervalMs;
        this.timeoutMs = timeoutMs;
        this.count = Math.max(count, 1);
        this.listener = listener;
    }

    public synchronized void start(final String url) {
        if (periodic == null && intervalMs > 0 && !TextUtils.isEmpty(url)) {
            periodic = MonitorExecutor.getInstance().scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    ping(url);
                }
            }, 0, intervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * One ping of url after delayMs; a ping already waiting is replaced.
     */
    public synchronized void schedulePing(final String url, long delayMs) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (pending != null) {
            pending.cancel(false);
        }
        pending = MonitorExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                ping(url);
            }
        }, Math.max(delayMs, 0), TimeUnit.MILLISECONDS);
    }

    /**
     * Pings a host that has just failed requests, at its root.
     */
    public void startPing(String host, long delayMs) {
        if (!TextUtils.isEmpty(host)) {
            schedulePing(host.contains("://") ? host : "https://" + host + "/", delayMs);
        }
    }

    void ping(String url) {
        boolean reached = false;
        for (int i = 0; i < count; i++) {
            HttpURLConnection connection = null;
            try {
                long start = System.currentTimeMillis();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                connection.getResponseCode();
                reached = true;
                ShortLinkNetDataProcess.getInstance().addRecord(url, System.currentTimeMillis() - start);
            } catch (Exception e) {
                NetMonitorLog.log("short link ping failed, url = " + url + ", " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        if (!reached) {
            listener.onInternalStatusChanged(new ShortLinkNetStatusData(1, NetMonitorStatus.BAD));
        }
    }
}
