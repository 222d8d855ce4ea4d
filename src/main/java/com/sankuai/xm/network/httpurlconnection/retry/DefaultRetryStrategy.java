package com.sankuai.xm.network.httpurlconnection.retry;

public class DefaultRetryStrategy implements RetryStrategy {

    private int retryCount = 0;
    private long[] retryDelays = new long[]{500L, 1000L, 1500L};

    @Override
    public boolean hasNextRetry() {
        // The count rises before the test, so with three delays calls return true at counts 1 to
        // 3 and false at 4.
        retryCount++;
        if (retryCount <= retryDelays.length) {
            return true;
        }
        return false;
    }

    @Override
    public int getMaxRetries() {
        return 3;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void setRetryCount(int retryCount) {
        // Negative values are ignored and the current count is kept.
        this.retryCount = retryCount < 0 ? this.retryCount : retryCount;
    }

    @Override
    public long getRetryDelay() {
        return retryDelays[Math.max(retryCount - 1, 0)];
    }
}
