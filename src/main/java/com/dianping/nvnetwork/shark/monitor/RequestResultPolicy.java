/*
 * Feeds each request result code into a sliding window of the last 8 results and, after each add,
 * reports OFFLINE or BAD to the listener with an OutputNetStatusData tagged STATUS_EIGHT.
 * ResultList keeps running counts of bad codes, negative codes and the trailing run of timeouts,
 * updating them as codes enter and leave, so no check has to rescan the list. OFFLINE is tested
 * first, so a window that meets both rules reports only OFFLINE.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.support.annotation.NonNull;

import com.dianping.nvnetwork.util.Log;

import java.util.LinkedList;

class RequestResultPolicy {

    private OnInternalNetStatusListener listener;

    private ResultList resultList;
    private static final int capacity = 8;
    private static final int threshold = 3;

    RequestResultPolicy(@NonNull OnInternalNetStatusListener listener) {
        resultList = new ResultList(capacity);
        this.listener = listener;
    }

    /**
     * @return 是否已经作出变更
     */
    public boolean addResult(int result) {
        resultList.addResult(result);
        // The listener fires on every add while a rule still holds, not only on the first change,
        // e.g. a fourth bad code in the window reports BAD again.
        if (resultList.isOffline()) {
            Log.debug("RequestResultPolicy", "network is offline");
            listener.onInternalStatusChanged(new OutputNetStatusData(
                    NetStatusData.STATUS_EIGHT, NetMonitorStatus.OFFLINE));
            return true;
        } else if (resultList.isBad()) {
            Log.debug("RequestResultPolicy", "network is Bad");
            listener.onInternalStatusChanged(new OutputNetStatusData(
                    NetStatusData.STATUS_EIGHT, NetMonitorStatus.BAD));
            return true;
        }
        return false;
    }

    public void reset() {
        resultList.clear();
    }

    /**
     * <p>
     * - 最近的[capacity]次请求中，-172、-153、-151、-104、-103 的次数>= [threshold] 认为网络存在异常，BAD端
     * - 最近的[capacity]次请求中，如果出现[threshold]次连续的超时(-102)，认为网络断开，OFFLINE端
     * - 最近的[capacity]次请求中，如果全部异常，认为网络断开，OFFLINE端
     */
    static class ResultList extends LinkedList<Integer> {

        private final int capacity;

        /**
         * Number of codes from the bad set that are currently in the window.
         */
        private volatile int badCount;

        /**
         * Length of the run of -102 codes that ends at the newest entry, reset to 0 by any other
         * code, so three timeouts in a row give 3 and mark the network OFFLINE.
         */
        private volatile int consecutiveTimeoutCount;

        private volatile int negativeCount;

        public ResultList(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public void clear() {
            super.clear();
            badCount = 0;
            consecutiveTimeoutCount = 0;
            negativeCount = 0;
        }

        public boolean addResult(Integer value) {
            // At capacity the oldest code is evicted first and the bad and negative counts it
            // contributed to are lowered, so both reflect only the codes still in the list.
            if (size() == capacity) {
                int removeValue = poll();
                if (badCount > 0 && isBadCode(removeValue)) {
                    badCount--;
                } else if (consecutiveTimeoutCount == capacity && isTimeoutCode(removeValue)) {
                    consecutiveTimeoutCount--;
                }
                if (negativeCount > 0 && isNegative(removeValue)) {
                    negativeCount--;
                }
            }
            if (offer(value)) {
                if (isBadCode(value)) {
                    badCount++;
                }
                if (isTimeoutCode(value)) {
                    consecutiveTimeoutCount++;
                } else {
                    consecutiveTimeoutCount = 0;
                }
                if (isNegative(value)) {
                    negativeCount++;
                }
                return true;
            }
            return false;
        }

        public boolean isBad() {
            return badCount >= threshold;
        }

        public boolean isOffline() {
            // The all-negative rule needs a full window: eight -1 codes mean OFFLINE even though
            // -1 is neither a bad code nor a timeout.
            return negativeCount == capacity
                    || consecutiveTimeoutCount >= threshold;
        }

        private boolean isBadCode(int code) {
            switch (code) {
                case -172:
                case -103:
                case -104:
                case -153:
                case -151:
                    return true;

                default:
                    return false;
            }
        }

        private boolean isNegative(int code) {
            // Every negative code counts toward the all-failed rule, including the bad and timeout
            // codes.
            return code < 0;
        }

        private boolean isTimeoutCode(int code) {
            return code == -102;
        }

    }

}
