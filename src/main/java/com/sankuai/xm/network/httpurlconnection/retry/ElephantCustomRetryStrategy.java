/*
 * Retry policy driven by a caller-supplied delay array: each hasNextRetry call advances a counter,
 * and getRetryDelay reads the delay at that counter's index.
 */
package com.sankuai.xm.network.httpurlconnection.retry;

// 自定义重试策略
public  class ElephantCustomRetryStrategy implements RetryStrategy {

    private int retryCount;
    private long[] retryDelays;

    public ElephantCustomRetryStrategy(long[] retryDelays) {
        // A null array becomes a single zero delay, so even the first hasNextRetry call returns
        // false.
        this.retryDelays = (retryDelays != null) ? retryDelays : new long[]{0L};
    }

    @Override
    public boolean hasNextRetry() {
        retryCount++;
        // With three delays, calls return true at counts 1 and 2 and false at 3, and the delays
        // read are entries 1 and 2.
        if (retryCount  < retryDelays.length) {
            return true;
        }
        return false;
    }

    @Override
    public int getMaxRetries() {
        return retryDelays.length;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount < 0 ? this.retryCount : retryCount;
    }

    @Override
    public long getRetryDelay() {
        return retryDelays[retryCount];
    }
}
