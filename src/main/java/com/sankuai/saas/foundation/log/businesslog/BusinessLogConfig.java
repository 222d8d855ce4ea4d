/*
 * Holds the business-log switch, batch size and batch window as a lazily created singleton. init()
 * reads a JSON string from the remote config service and parses it into a config object. Each
 * getter falls back to the built-in default config while nothing has been parsed, so callers that
 * read values before init() runs get those defaults.
 */
package com.sankuai.saas.foundation.log.businesslog;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.businesslog.model.BusinessLogHornConfig;
import com.sankuai.saas.framework.BundlePlatform;

public class BusinessLogConfig {

    private static final String TAG = "BusinessLogConfig";
    private static final Gson gson = new Gson();

    private BusinessLogHornConfig businessLogHornConfig; // horn配置

    public void init() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        // Reads the business-log config key with a null default, so a missing or empty value skips
        // parsing and keeps the current config.
        String hornConfigString = hornService.getString("empower_native_config", Constants.BUSINESS_LOG_HORN_CONFIG_KEY, null);
        if (!TextUtils.isEmpty(hornConfigString)) {
            try {
                businessLogHornConfig = gson.fromJson(hornConfigString, BusinessLogHornConfig.class);
            } catch (Exception e) {
                // A malformed string leaves the previous value in place, which is null on the
                // first call, so the defaults apply.
                SaLogger.errorWithThrowable(TAG, "hornConfigString json error", e);
            }
        }
    }

    public static BusinessLogConfig getInstance() {
        return INSTANCE_HOLDER.instance;
    }

    /**
     * This holder class loads on the first getInstance() call, which creates the single instance
     * once under JVM class initialization.
     */
    private static class INSTANCE_HOLDER {
        private static final BusinessLogConfig instance = new BusinessLogConfig();
    }

    private BusinessLogHornConfig getBusinessLogHornConfig() {
        return businessLogHornConfig == null ? BusinessLogHornConfig.DEFAULT_BUSINESS_HORN_CONFIG : businessLogHornConfig;
    }


    /**
     * 三个方法，获取业务日志hornConfig的配置值
     */
    public boolean enableReport() {
        return getBusinessLogHornConfig().enableReport;
    }

    public int getMaxReportCount() {
        return getBusinessLogHornConfig().maxReportCount;
    }

    public long getReportTimesPanMinutes() {
        return getBusinessLogHornConfig().reportTimesPanMinutes;
    }
}
