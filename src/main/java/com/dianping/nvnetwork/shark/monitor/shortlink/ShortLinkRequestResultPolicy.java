/*
 * Watches short-link request outcomes and reacts to failures. Each recordResult stores the outcome
 * in a list of at most 8 results and recounts failures within the last 60 s. If all 8 stored
 * results failed in that window, the listener receives an OFFLINE status. If the current run of
 * failures is exactly 2, a ping to the request's host starts instead. The counters are reset after
 * every call, so each one reflects only the latest recount.
 */
package com.dianping.nvnetwork.shark.monitor.shortlink;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.shark.monitor.NetMonitorStatus;
import com.dianping.nvnetwork.shark.monitor.OnInternalNetStatusListener;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorUtil;

import java.util.LinkedList;

public class ShortLinkRequestResultPolicy {

    private static final String TAG = "RequestResultPolicy";
    private static final int MAX_RESULTS = 8;
    private static final int WINDOW_MS = 60 * 1000;
    private final ResultList results;
    private final ShortLinkPingManager pingManager;
    private final OnInternalNetStatusListener listener;

    public ShortLinkRequestResultPolicy(@NonNull OnInternalNetStatusListener listener, @NonNull ShortLinkPingManager pingManager) {
        results = new ResultList(MAX_RESULTS);

        this.listener = listener;
        this.pingManager = pingManager;
    }

    /**
     * 短连请求结果返回时的回调方法，内部会记录失败的请求数，用于判断目前网络状态和判断触发 Ping 操作
     *
     * @param status int 类型的请求错误码，其中负数表示请求失败
     * @param host 请求的主机
     */
    public void recordResult(int status, String host) {
        // Stays null unless the list is full of failures, so a plain success or a ping leaves the
        // listener untouched.
        NetMonitorStatus resultStatus = null;

        // 最多缓存 8 次结果
        results.addResult(new Result(status, NetMonitorUtil.currentTimeMillis()));

        // 失败次数达到 8 次
        if (results.isFull()) {
            resultStatus = NetMonitorStatus.OFFLINE;
        } else if (results.hasConsecutiveFailures()) {
            // 存在连续二次请求失败，则检查 Ping
            pingManager.startPing(host, 0);
        }

        if (resultStatus != null)  {
            listener.onInternalStatusChanged(new ShortLinkNetStatusData(4, resultStatus));
            Log.d(TAG, "触发短连质量评估, status = " + resultStatus);
        }

        // addResult adds to the counters without clearing them first, so this reset must follow
        // every addResult or counts would pile up across calls.
        results.resetCounters();
    }

    public void reset() {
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

    /**
     * A FIFO of the most recent results whose failure counters are rebuilt by scanning the whole
     * list on each add.
     */
    static class ResultList extends LinkedList<Result> {

        private final int capacity;
        private int failCount;
        private int consecutiveFails;

        public ResultList(int capacity) {
            this.capacity = capacity;
        }

        void resetCounters() {
            failCount = 0;
            consecutiveFails = 0;
        }

        @Override
        public void clear() {
            super.clear();
            resetCounters();
        }

        public void addResult(Result result) {
            // The oldest entries are evicted until there is room, keeping size at or below
            // capacity.
            while (size() >= capacity) {
                pollFirst();
            }

            offerLast(result);

            for (Result cur : this) {
                int code = cur.code;
                long timestamp = cur.timestamp;
                // 超出时间窗口的数据不计入
                if (NetMonitorUtil.currentTimeMillis() - timestamp > WINDOW_MS) {
                    // Skipped entries neither count as failures nor break a run, so a stale
                    // success between two recent failures still leaves a run of 2.
                    continue;
                }

                if (isFailure(code)) {
                    ++failCount;
                    ++consecutiveFails;
                } else {
                    // Any success resets the run, so consecutiveFails ends as the length of the
                    // trailing run of failures.
                    consecutiveFails = 0;
                }
            }
        }

        private boolean isFailure(int code) {
            return code < 0;
        }

        /**
         * 请求结果是否为短连网络评估已满
         * @return 满足评估条件时返回 {@code true} 反之 {@code false}
         */
        public boolean isFull() {
            // True only when all 8 entries failed inside the window; one success or one stale
            // entry keeps it false.
            return failCount == MAX_RESULTS;
        }

        /**
         * 判断是否存在二次连续请求失败。
         * @return 存在二次失败则返回 {@code true} 反之 {@code false}
         */
        public boolean hasConsecutiveFailures() {
            // Exact equality means a third or later consecutive failure does not start another
            // ping.
            return consecutiveFails == 2;
        }
    }
}
