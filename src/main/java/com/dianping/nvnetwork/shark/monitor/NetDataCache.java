/*
 * Keeps the latest OutputNetStatusData for each network type in a SparseArray keyed by its
 * networkType; putting a second entry for the same type replaces the first.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.util.SparseArray;

import androidx.annotation.NonNull;

public class NetDataCache {

    private final SparseArray<OutputNetStatusData> outputs = new SparseArray<>(8);

    NetDataCache() {
    }

    OutputNetStatusData getOutput(int networkType) {
        return outputs.get(networkType);
    }

    void putOutput(@NonNull OutputNetStatusData data) {
        outputs.put(data.networkType, data);
    }
}
