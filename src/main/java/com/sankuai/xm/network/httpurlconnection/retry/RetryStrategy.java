/*
 * Contract for a retry counter: its limit, current count, next-retry test and delay.
 */
package com.sankuai.xm.network.httpurlconnection.retry;

// 重试策略接口
public interface RetryStrategy {

    int getMaxRetries();

    int getRetryCount();

    void setRetryCount(int count);

    boolean hasNextRetry();

    long getRetryDelay();

}
