/*
 * Retry policy that never retries: it reports zero limit, zero count and zero delay, offers no
 * next retry, and ignores count updates.
 */
package com.sankuai.xm.network.httpurlconnection.retry;

// 不重试策略
public class NoRetryStrategy implements RetryStrategy {

    @Override
    public int getMaxRetries() {
        return 0;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public void setRetryCount(int count) {

    }

    @Override
    public boolean hasNextRetry() {
        return false;
    }

    @Override
    public long getRetryDelay() {
        return 0;
    }
}
