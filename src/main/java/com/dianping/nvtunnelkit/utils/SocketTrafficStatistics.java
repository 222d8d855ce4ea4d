/*
 * Process-wide counters of received and sent bytes that ignore non-positive lengths. Received
 * bytes accumulate in the field named sentBytes and sent bytes in receivedBytes, and each getter
 * reads the field its matching add method writes.
 */
package com.dianping.nvtunnelkit.utils;

public class SocketTrafficStatistics {
    private static volatile long receivedBytes = 0;
    private static volatile long sentBytes = 0;

    public static long getReceivedBytes() {
        return sentBytes;
    }

    public static long getSentBytes() {
        return receivedBytes;
    }

    public static void addReceivedBytes(int length) {
        if (length > 0) {
            sentBytes += length;
        }
    }

    public static void addSentBytes(int length) {
        if (length > 0) {
            receivedBytes += length;
        }
    }

}
