/*
 * Holds location-logger settings read from HornService: whether reporting is on, the error and log
 * report paths, and a queue size. Until loadConfig finds a config, the getters return the field
 * defaults. LocationReporterActivator calls loadConfig on start, and BatchLocationReporterImpl
 * uses BASE_URL as its API base and reads isEnabled and the error URL.
 */
package com.sankuai.saas.biz.location;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

public class LocationReporterConfig {

    private static final String DEFAULT_ERROR_REPORT_URL = "/pieapi/rider/locatingLog/postLocatingException";
    private static final String DEFAULT_LOG_REPORT_URL = "/pieapi/rider/locatingLog/batchPostLocatingLog";
    private static final int DEFAULT_QUEUE_SIZE = 1000;
    public static final String BASE_URL = "https://report-api.example";
    private boolean enabled;
    private String errorReportUrl;
    private String logReportUrl;
    private int queueSize;

    /**
     * With no stored config nothing changes, so a first call leaves enabled false, the URLs null
     * and queueSize 0. Otherwise an absent active flag reads as false, absent URLs fall back to
     * the defaults, and an absent or zero queueSize becomes 1000. Malformed JSON makes
     * JSON.parseObject throw.
     */
    public void loadConfig() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        String configString = hornService.getString("empower_native_config", "locationLogger", null);
        if (configString != null) {
            JSONObject json = JSON.parseObject(configString);
            enabled = json.getBooleanValue("active");
            errorReportUrl = json.getString("errorReportUrl");
            if (errorReportUrl == null) {
                errorReportUrl = DEFAULT_ERROR_REPORT_URL;
            }
            logReportUrl = json.getString("logReportUrl");
            if (logReportUrl == null) {
                logReportUrl = DEFAULT_LOG_REPORT_URL;
            }
            queueSize = json.getIntValue("queueSize");
            if (queueSize == 0) {
                queueSize = DEFAULT_QUEUE_SIZE;
            }
        }
    }

    public static LocationReporterConfig getInstance() {
        return INSTANCE_HOLDER.instance;
    }

    public String getErrorReportUrl() {
        return errorReportUrl;
    }

    public String getLogReportUrl() {
        return logReportUrl;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private static class INSTANCE_HOLDER {
        private static final LocationReporterConfig instance = new LocationReporterConfig();
    }
}
