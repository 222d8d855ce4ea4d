/*
 * Connection that routes its socket delegate's callbacks back into itself and keeps the figures
 * used to rank it. These figures are a pending-request counter and recent averages of RTT and
 * jitter samples. Open and close events reach onActive and onInactive, and each message reaches
 * onReceiveMessage and then marks the connection active. computeNetworkScore folds the figures
 * into one number, weighted by the config's retry backoffs, and caches it for getScore.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinaryConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.core.RecentAverage;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.utils.Utils;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class TNBaseConnection extends BinaryConnection {

    private static final String logTag = LogTagUtils.buildTag("TNBaseConnection");
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    private final RecentAverage rttAverage = new RecentAverage(10);
    private final RecentAverage jitterAverage = new RecentAverage(10);

    /**
     * Last value computeNetworkScore calculated. It stays 0 until that method runs with exactly
     * four backoffs, because the fallback return of 1 is not stored.
     */
    private double score;

    public TNBaseConnection(ConnectionConfig config, SocketAddress remoteAddress, SocketKitDelegate delegate) {
        super(config, remoteAddress, delegate);
        class InnerDelegate implements SocketKitDelegate.Callback {
            @Override
            public void onConnectionChanged(boolean isOpen) {
                if (isOpen) {
                    TNBaseConnection.this.onActive();
                } else {
                    TNBaseConnection.this.onInactive();
                }
            }

            @Override
            public void onMessage(String message) {
                TNBaseConnection.this.onReceiveMessage(message);
                // A message counts as proof the connection is live, so activity is signalled after
                // the message has been handled.
                TNBaseConnection.this.onActive();
            }

            @Override
            public void onError(Throwable e) {
                TNBaseConnection.this.onSocketError(e);
            }

            @Override
            public void onStatus(int statusCode) {
                TNBaseConnection.this.onStatusCode(statusCode);
            }

            @Override
            public ConnectionConfig getConfig() {
                return TNBaseConnection.this.getConnectionConfig();
            }
        }
        delegate.setCallback(new InnerDelegate());
    }

    @Override
    public double computeNetworkScore() {
        int[] backoffs = getConnectionConfig().getRetryBackoffs();
        if (backoffs != null && backoffs.length == 4) {
            // Each figure passes through atan, so no term exceeds its weight times π/2, and a
            // negative delay is replaced by 1. With weights {1,1,1,1}, no errors, delay 1 and zero
            // counts, the score is −atan(1) ≈ −0.785.
            score = backoffs[0] * Math.atan(getErrorCount())
                    - backoffs[1] * Math.atan(getDelay() >= 0 ? getDelay() : 1)
                    - backoffs[2] * Math.atan(getRecvCount())
                    - backoffs[3] * Math.atan(getSentCount());
            return score;
        }
        return 1;
    }

    /**
     * TN数据RTT响应时间
     */
    public void recordRtt(int value) {
        rttAverage.add(value);
        onInfoChanged();
    }

    public void decrementPendingCount() {
        // Nothing stops the count going below zero if decrements outnumber increments.
        pendingCount.decrementAndGet();
    }

    /**
     * TN数据抖动情况
     */
    public void recordJitter(int value) {
        jitterAverage.add(value);
        onInfoChanged();
    }

    public RecentAverage.RttInfo getRttInfo() throws Exception {
        return rttAverage.getRttInfo();
    }

    public void incrementPendingCount() {
        pendingCount.incrementAndGet();
    }

    public int getSentCount() {
        return pendingCount.get();
    }

    public int getRecvCount() {
        // Returns the average of the recorded RTT samples, not a tally of received messages.
        return rttAverage.getAverage();
    }

    public double getScore() {
        return score;
    }

    public int getErrorCount() {
        // Returns the average of the recorded jitter samples.
        return jitterAverage.getAverage();
    }

    /**
     * The address this connection goes to, as text; empty for an unresolved one.
     */
    public String getIp() {
        return Utils.getHostAddress(getAddress());
    }

    /**
     * Readies the open connection for its secure handshake; one not open can't take it.
     */
    public void prepare() throws IOException {
        if (!isConnected()) {
            throw new IOException("connection not open");
        }
    }

    /**
     * The connection's RTT or jitter took a new sample.
     */
    public void onInfoChanged() {
    }
}
