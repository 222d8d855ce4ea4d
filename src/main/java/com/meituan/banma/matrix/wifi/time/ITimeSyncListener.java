/*
 * Receives each sync success or failure from AbstractSyncTimeClient.
 */
package com.meituan.banma.matrix.wifi.time;

public interface ITimeSyncListener {
    void onSynced(long offset, long syncTimeCost, String address);

    void onSyncFailed(String errorMsg, long syncTimeCost, String sourceName);
}
