/*
 * Retry settings for an offline work: how many retries to make, the backoff delay, and whether the
 * delay grows exponentially or linearly.
 */
package com.sankuai.saas.foundation.offline.framework.model;

public class RetryPolicy {

    private int retryCount;
    /**
     * Defaults to 30, the same fallback Converter uses when backoffDelay is absent; backoffPolicy
     * stays null unless it is set.
     */
    private int backoffDelay = 30;
    private BackoffPolicyType backoffPolicy;

    public int getBackoffDelay() {
        return backoffDelay;
    }

    public BackoffPolicyType getBackoffPolicy() {
        return backoffPolicy;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setBackoffDelay(int backoffDelay) {
        this.backoffDelay = backoffDelay;
    }

    public void setBackoffPolicy(BackoffPolicyType backoffPolicy) {
        this.backoffPolicy = backoffPolicy;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public enum BackoffPolicyType {
        EXPONENTIAL,
        LINEAR
    }
}
