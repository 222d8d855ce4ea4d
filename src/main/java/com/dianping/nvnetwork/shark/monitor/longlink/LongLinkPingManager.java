/*
 * Both start and schedulePing run ping on the shared MonitorExecutor: start as a fixed-delay loop
 * that begins at once, schedulePing as a single run after a delay. The two can overlap, since each
 * ping is a blocking sequence of TCP connects, count per configured port, each bounded by
 * timeoutMs. The ping host and ports are read from NetMonitorConfig on every round, so config
 * changes take effect on the next round.
 */
package com.dianping.nvnetwork.shark.monitor.longlink;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.shark.monitor.MonitorExecutor;
import com.dianping.nvnetwork.shark.monitor.NetMonitorConfig;
import com.dianping.nvnetwork.shark.monitor.NetMonitorStatus;
import com.dianping.nvnetwork.shark.monitor.OnInternalNetStatusListener;
import com.dianping.nvnetwork.shark.monitor.tcp.TcpPing;
import com.dianping.nvnetwork.shark.monitor.tcp.TcpPingOptions;
import com.dianping.nvnetwork.shark.monitor.tcp.TcpPingResult;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorLog;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Pings the long link's server (the default ping host, on each configured port) with TCP connects,
 * every interval and on demand. Each connect time is a TCP RTT sample for LongLinkNetDataProcess;
 * a round in which no connect succeeds reports the long link BAD.
 */
public class LongLinkPingManager {

    /**
     * Cast from the double argument, dropping any fraction; e.g. 1500.9 becomes 1500. Zero or less
     * turns the periodic loop off.
     */
    private final long intervalMs;

    private final int timeoutMs;

    /**
     * Raised to at least 1, so a count of 0 still pings once per port.
     */
    private final int count;

    private final OnInternalNetStatusListener listener;

    /**
     * One TcpPing shared by periodic and on-demand rounds.
     */
    private final TcpPing tcpPing = new TcpPing();

    /**
     * Once set, later start calls do nothing.
     */
    private ScheduledFuture<?> periodic;

    private ScheduledFuture<?> pending;

    public LongLinkPingManager(double intervalMs, int timeoutMs, int count,
                               @NonNull OnInternalNetStatusListener listener) {
        this.intervalMs = (long) intervalMs;
        this.timeoutMs = timeoutMs;
        this.count = Math.max(count, 1);
        this.listener = listener;
    }

    public synchronized void start() {
        if (periodic == null && intervalMs > 0) {
            periodic = MonitorExecutor.getInstance().scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    ping();
                }
            }, 0, intervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * One ping after delayMs; a ping already waiting is replaced.
     */
    public synchronized void schedulePing(long delayMs) {
        if (pending != null) {
            // cancel(false) does not interrupt a ping that is already running; it only drops one
            // that has not started.
            pending.cancel(false);
        }
        pending = MonitorExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        }, Math.max(delayMs, 0), TimeUnit.MILLISECONDS);
    }

    void ping() {
        String host = NetMonitorConfig.getInstance().getDefaultPingHost();
        boolean reached = false;
        // The rounds multiply: with 2 ports and count 3, one round makes 6 connects and adds up to
        // 6 samples.
        for (int port : NetMonitorConfig.getInstance().getDefaultPingPorts()) {
            TcpPingOptions options = new TcpPingOptions().setHost(host).setPort(port).setTimeout(timeoutMs);
            for (int i = 0; i < count; i++) {
                TcpPingResult result = tcpPing.ping(options, 0);
                if (result.isReachable()) {
                    reached = true;
                    // Samples are keyed by host:port, so each port keeps its own RTT series.
                    LongLinkNetDataProcess.getInstance().addTcpRttSample(host + ":" + port, result.getCostTime());
                }
            }
        }
        // A single success on any port is enough to avoid the BAD report.
        if (!reached) {
            NetMonitorLog.log("long link ping failed, host = " + host);
            listener.onInternalStatusChanged(new LongLinkNetStatusData(1, NetMonitorStatus.BAD));
        }
    }
}
