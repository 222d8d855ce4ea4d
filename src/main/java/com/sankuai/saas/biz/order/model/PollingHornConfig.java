/*
 * Settings for order polling and printer-check retries, with a shared default that enables
 * polling, has an initial delay of 0 and a period of 2.
 */
package com.sankuai.saas.biz.order.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class PollingHornConfig implements Serializable {
    public static final PollingHornConfig DEFAULT_POLLING_HORN_CONFIG = new PollingHornConfig(true, 0, 2);
    public boolean enableOrderPolling;
    public long initialDelay;
    public long period;
    public RetryPrinterCheck retryPrinterCheck;

    public PollingHornConfig(boolean enableOrderPolling, long initialDelay, long period) {
        this.enableOrderPolling = enableOrderPolling;
        this.initialDelay = initialDelay;
        this.period = period;
        // Each instance gets its own RetryPrinterCheck, so this field is never null after this
        // constructor runs.
        this.retryPrinterCheck = new RetryPrinterCheck();
    }

    /**
     * Defaults: enabled, retry interval 10, at most 4 retries, timeout 600; the units are fixed by
     * the code that reads them.
     */
    public static class RetryPrinterCheck {
        public boolean enabled = true;
        public long retryInterval = 10;
        public long maxRetries = 4;
        public long retryTimeout = 600;
    }
}
