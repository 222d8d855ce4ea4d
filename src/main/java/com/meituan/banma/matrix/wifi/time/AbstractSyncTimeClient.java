/*
 * Keeps a millisecond offset between the device clock and a time source, persisted under
 * time_offset in DataBoard. Subclasses implement doSync and report through onSyncSucceeded or
 * onSyncFailed, while shouldSync and startSync decide when an attempt starts. The offset, synced
 * flag and lastSyncTime are static and shared by every instance, but the listener belongs to one
 * instance.
 */
package com.meituan.banma.matrix.wifi.time;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.databoard.DataBoard;
import com.meituan.banma.matrix.wifi.utils.TimeUtils;

public abstract class AbstractSyncTimeClient {
    protected static final String TAG = "AbstractSyncTimeClient";
    protected static final long SYNC_INTERVAL_MS = 120000;
    protected static final long MAX_OFFSET_MS = 600000;
    protected static final String KEY_TIME_OFFSET = "time_offset";
    protected static long lastSyncTime = 0;
    protected static boolean synced = false;
    /**
     * Read when the class loads, so a fresh client starts from the last persisted offset.
     */
    private static long timeOffset = DataBoard.getInstance().getLong(KEY_TIME_OFFSET, 0L);
    private ITimeSyncListener listener;

    protected abstract void doSync();

    public AbstractSyncTimeClient() {
    }

    private void resetState() {
        timeOffset = 0;
        synced = false;
        lastSyncTime = 0;
        DataBoard.getInstance().put(KEY_TIME_OFFSET, timeOffset);
    }

    protected void onSyncFailed(String errorMsg, String sourceName, long syncTimeCost) {
        synced = false;
        if (this.listener != null) {
            this.listener.onSyncFailed(errorMsg, syncTimeCost, sourceName);
        }
        logError(String.format("Sync Time Failed ClientType = %s Error = error.msg:%s localTime:%s offset:%s",
                new Object[]{sourceName, errorMsg, TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), timeOffset}));
    }

    long getOffsetTime() {
        long time = System.currentTimeMillis() + timeOffset;
        // A negative sum falls back to the raw clock; otherwise an offset of -5000 at 1,000,000
        // gives 995,000.
        return time < 0 ? System.currentTimeMillis() : time;
    }

    void onTimeChanged() {
        logInfo("收到时间改变通知，准备同步时间");
        this.resetState();
        if (this.shouldSync()) {
            this.startSync();
        }

    }

    void reloadOffset() {
        timeOffset = DataBoard.getInstance().getLong(KEY_TIME_OFFSET, 0L);
        if (this.listener != null) {
            // Zero cost and a null address mark a reread rather than a network request.
            this.listener.onSynced(timeOffset, 0, (String)null);
        }

        logInfo("daemon 进程重新读取offset={" + timeOffset + "}");
    }

    protected void onSyncSucceeded(long offset, long serverTime, String sourceName, String address, long syncTimeCost) {
        timeOffset = offset;
        DataBoard.getInstance().put(KEY_TIME_OFFSET, timeOffset);
        long localTime = System.currentTimeMillis();
        logInfo(String.format("Sync Time Succeeded ClientType = %s Result = serverTime:%s localTime:%s offset:%s", new Object[]{sourceName, TimeUtils.formatTime(serverTime, "yyyy-MM-dd HH:mm:ss"), TimeUtils.formatTime(localTime, "yyyy-MM-dd HH:mm:ss"), timeOffset}));
        if (this.listener != null) {
            this.listener.onSynced(offset, syncTimeCost, address);
        }

        // Set last; from here shouldSync stays false until onTimeChanged or a failure clears it.
        synced = true;
    }

    synchronized void startSync() {
        try {
            // Stamped before doSync, which may only launch background work, so calls within the
            // next 120,000 ms start no second attempt; exceptions doSync throws are logged, not
            // rethrown.
            lastSyncTime = System.currentTimeMillis();
            this.doSync();
        } catch (Exception ex) {
            logError("syncTime exception= " + ex.toString());
        }

    }

    private static void logInfo(String text) {
        LogUtils.logDebug("AbstractSyncTimeClient", text);
    }

    private static void logError(String text) {
        LogUtils.logError("AbstractSyncTimeClient", text);
    }

    boolean shouldSync() {
        // The initial lastSyncTime of 0 lets the first call pass; after a failure the next attempt
        // waits out the 120,000 ms interval.
        return !synced && System.currentTimeMillis() - lastSyncTime > SYNC_INTERVAL_MS;
    }

    public void setListener(ITimeSyncListener listener) {
        this.listener = listener;
    }
}
