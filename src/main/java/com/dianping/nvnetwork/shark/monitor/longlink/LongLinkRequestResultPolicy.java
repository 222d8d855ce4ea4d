/*
 * Turns each long-link request result code into a quick network verdict. Each code is stored with
 * its arrival time in a list that keeps the last eight. After each add, the list counts errors,
 * listed bad codes, and trailing runs of timeouts and errors, skipping entries older than one
 * minute. The policy then reports OFFLINE, or failing that BAD, to the listener. If neither
 * applies, it asks the ping manager for an immediate ping when exactly two errors end the list.
 */
package com.dianping.nvnetwork.shark.monitor.longlink;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.shark.monitor.NetMonitorStatus;
import com.dianping.nvnetwork.shark.monitor.OnInternalNetStatusListener;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorUtil;

import java.util.Iterator;
import java.util.LinkedList;

public class LongLinkRequestResultPolicy {
    private static final String TAG = "RequestResultPolicy";
    private static final int MAX_RESULTS = 8;
    private static final int FAIL_THRESHOLD = 3;
    private static final int WINDOW_MS = 1000 * 60;

    private final ResultList results = new ResultList(MAX_RESULTS);

    private final OnInternalNetStatusListener listener;

    private final LongLinkPingManager pingManager;

    public LongLinkRequestResultPolicy(@NonNull OnInternalNetStatusListener listener,
                                       @NonNull LongLinkPingManager pingManager) {
        this.listener = listener;
        this.pingManager = pingManager;
    }

    public void onRequestResult(int resultCode) {
        Result result = new Result(resultCode, NetMonitorUtil.currentTimeMillis());
        results.addResult(result);
        NetMonitorStatus status = null;
        // OFFLINE outranks BAD, so a list meeting both tests reports only OFFLINE.
        if (results.isOffline()) {
            status = NetMonitorStatus.OFFLINE;
        } else if (results.isBad()) {
            status = NetMonitorStatus.BAD;
        } else if (results.shouldPing()) {
            // A ping is only scheduled here; no status reaches the listener on this path.
            pingManager.schedulePing(0);
        }
        if (status != null) {
            listener.onInternalStatusChanged(new LongLinkNetStatusData(4, status));
            Log.d(TAG, "触发长连质量评估, status = " + status);
        }
        // addResult adds to the counters without zeroing them first, so they must be cleared after
        // every verdict or the next call would double-count.
        results.resetCounters();
    }

    public void clearResults() {
        results.clear();
    }

    static class Result {
        int code;
        long timestamp;

        Result(int code, long timestamp) {
            this.code = code;
            this.timestamp = timestamp;
        }
    }

    static class ResultList extends LinkedList<Result> {
        private final int capacity;
        private int errorCount;
        private int badCodeCount;
        private int consecutiveTimeoutCount;
        private int consecutiveErrorCount;

        public ResultList(int capacity) {
            this.capacity = capacity;
        }

        void resetCounters() {
            errorCount = 0;
            badCodeCount = 0;
            consecutiveTimeoutCount = 0;
            consecutiveErrorCount = 0;
        }

        @Override
        public void clear() {
            super.clear();
            resetCounters();
        }

        public void addResult(Result result) {
            // Evicting the oldest entries first caps the list at eight; the loop then walks from
            // oldest to newest.
            while (size() >= capacity) {
                pollFirst();
            }
            offerLast(result);
            Iterator<Result> iterator = iterator();
            while (iterator.hasNext()) {
                Result it = iterator.next();
                int code = it.code;
                long timestamp = it.timestamp;
                // 只统计时间窗口内的结果
                if (NetMonitorUtil.currentTimeMillis() - timestamp > WINDOW_MS) {
                    // Skipped entries neither add to nor break the consecutive runs, so the runs
                    // end at the newest in-window result.
                    continue;
                }
                if (isBadCode(code)) {
                    badCodeCount++;
                }
                if (isTimeoutCode(code)) {
                    // Any other code resets the run, so after the loop it holds only trailing
                    // timeouts: 0, -102, -102, -102 gives 3 and OFFLINE.
                    consecutiveTimeoutCount++;
                } else {
                    consecutiveTimeoutCount = 0;
                }
                if (isError(code)) {
                    errorCount++;
                    consecutiveErrorCount++;
                } else {
                    consecutiveErrorCount = 0;
                }
            }
        }

        private boolean isError(int code) {
            // Every negative code, the timeout and bad codes included, counts as an error.
            return code < 0;
        }

        private boolean isBadCode(int code) {
            return code == -172
                    || code == -153
                    || code == -151
                    || code == -104
                    || code == -103;
        }

        private boolean isTimeoutCode(int code) {
            return code == -102;
        }

        public boolean isBad() {
            return badCodeCount >= FAIL_THRESHOLD;
        }

        public boolean isOffline() {
            // errorCount must equal eight, so all eight stored results must be in-window errors; a
            // shorter list cannot pass this test.
            return errorCount == MAX_RESULTS || consecutiveTimeoutCount >= FAIL_THRESHOLD;
        }

        public boolean shouldPing() {
            // Exactly two: a third trailing error no longer asks for a ping.
            return consecutiveErrorCount == 2;
        }
    }
}
