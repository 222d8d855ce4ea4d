/*
 * Holds the order-polling and printer-check retry settings read from the remote Horn configuration
 * in one lazily created singleton. loadHornConfig parses the JSON string into a PollingHornConfig.
 * Every getter reads from that parsed object, or from PollingHornConfig's shared default when
 * nothing has been parsed yet, so the getters work before or without loading.
 */
package com.sankuai.saas.biz.order;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sankuai.saas.biz.order.model.PollingHornConfig;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class BizOrderConfig {
    private static final String TAG = "BizOrderConfig";
    private static final Gson GSON = new Gson();

    private PollingHornConfig pollingConfig;

    public static BizOrderConfig getInstance() {
        return INSTANCE_HOLDER.INSTANCE;
    }

    private PollingHornConfig getPollingConfig() {
        return pollingConfig != null ? pollingConfig : PollingHornConfig.DEFAULT_POLLING_HORN_CONFIG;
    }

    /**
     * Creates an empty RetryPrinterCheck on the current config when the JSON lacked that section;
     * when no config was parsed, this writes into the shared default object, so later calls see
     * that same instance.
     */
    private PollingHornConfig.RetryPrinterCheck getRetryPrinterCheck() {
        PollingHornConfig cfg = getPollingConfig();
        if (cfg.retryPrinterCheck == null) {
            cfg.retryPrinterCheck = new PollingHornConfig.RetryPrinterCheck();
        }
        return cfg.retryPrinterCheck;
    }

    public void loadHornConfig() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        String hornConfigString = hornService.getString(
                "empower_native_config",
                Constants.POLLING_HORN_CONFIG_KEY,
                null);

        // A null or empty string, or JSON that fails to parse, leaves the previously loaded config
        // in place.
        if (!TextUtils.isEmpty(hornConfigString)) {
            try {
                this.pollingConfig = GSON.fromJson(hornConfigString, PollingHornConfig.class);
            } catch (Exception e) {
                SaLogger.debugWithThrowable(TAG, "hornConfigString json error", e);
            }
        }
    }


    public boolean isOrderPollingEnabled() {
        return getPollingConfig().enableOrderPolling;
    }

    public long getInitialDelay() {
        return getPollingConfig().initialDelay;
    }

    public long getPeriod() {
        return getPollingConfig().period;
    }

    /**
     * Returns maxRetries, which OrderManager uses as the factor that each retry delay is
     * multiplied by.
     */
    public long getRetryMultiplier() {
        return getRetryPrinterCheck().maxRetries;
    }

    public long getRetryInitialDelay() {
        return getRetryPrinterCheck().retryInterval;
    }

    public boolean isRetryEnabled() {
        return getRetryPrinterCheck().enabled;
    }

    public long getRetryMaxDelay() {
        return getRetryPrinterCheck().retryTimeout;
    }

    private static class INSTANCE_HOLDER {
        private static final BizOrderConfig INSTANCE = new BizOrderConfig();
    }
}
