package com.dianping.nvnetwork.shark.monitor.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Bytes the tunnels' sockets have sent and received in this process, for the monitor's
 * throughput.
 */
public class SocketTrafficStatistics {

    private static final AtomicLong sentBytes = new AtomicLong();

    private static final AtomicLong receivedBytes = new AtomicLong();

    public static void addSentBytes(long bytes) {
        if (bytes > 0) {
            sentBytes.addAndGet(bytes);
        }
    }

    public static void addReceivedBytes(long bytes) {
        if (bytes > 0) {
            receivedBytes.addAndGet(bytes);
        }
    }

    public static long getReceivedBytes() {
        return receivedBytes.get();
    }
}
