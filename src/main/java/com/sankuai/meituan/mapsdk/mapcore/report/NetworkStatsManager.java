package com.sankuai.meituan.mapsdk.mapcore.report;

import java.util.HashMap;
import java.util.Map;

/**
 * The map SDK's network traffic per stat name ("api-key-cid"): how many requests went out under it
 * and their upload and download bytes, summed since the process started.
 */
public final class NetworkStatsManager {
    private static final NetworkStatsManager INSTANCE = new NetworkStatsManager();

    /** name to {requests, upload bytes, download bytes} */
    private final Map<String, long[]> stats = new HashMap<>();

    private NetworkStatsManager() {
    }

    public static NetworkStatsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String name, long requestBytes, long responseBytes) {
        long[] s = stats.get(name);
        if (s == null) {
            s = new long[3];
            stats.put(name, s);
        }
        s[0]++;
        s[1] += requestBytes;
        s[2] += responseBytes;
    }

    /** The foundation channel's flow, counted the same way. */
    public void recordFlow(String name, long requestBytes, long responseBytes) {
        record(name, requestBytes, responseBytes);
    }
}
