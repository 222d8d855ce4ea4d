/*
 * Sends single-value metrics to the Raptor monitor service, one metric per call. Each public
 * report method picks a metric name and a value and passes them to reportMetric. reportMetric
 * builds a fresh MetricMonitorService and tags it with app version, OS release, device model and
 * network type. It then adds the custom tags collected by addTag and sends the service. Custom
 * tags live on the reporter instance, so callers create one reporter per metric to keep tag sets
 * apart.
 */
package com.meituan.mtwebkit.internal;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.dianping.monitor.impl.MetricMonitorService;
import com.sankuai.common.utils.NetWorkUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用Raptor打点上报
 */
public class MTWebViewRaptorReporter {
    private static final String pvMetric = "MTWebViewPV";
    private static final String loadSuccessMetric = "MTWebViewLoadSuccess";
    private static final String usedMetric = "MTWebViewUsed";
    private static final String startUpTimeMetric = "MTWebViewStartUpTime";
    private static final String dynamicLoadTimeMetric = "MTWebViewDynamicLoadTime";
    private static final String createTimeMetric = "MTWebViewCreateTime";
    private static final String initTimeMetric = "MTWebViewInitTime";
    private static final String systemWebViewInstanceTimeMetric = "MTSystemWebViewInstanceTime";
    private static final String checkUpdateTaskCodeMetric = "MTWebViewCheckUpdateTaskCode";
    private static final String preloadTimeMetric = "MTWebViewPreloadTime";
    private static final int MONITOR_SERVICE_ID = 10;
    /**
     * Filled by addTag and copied onto every service this instance creates; entries are never
     * removed.
     */
    private Map<String, String> customTags = new HashMap<>();

    public void reportCheckUpdateTask() {
        reportMetric(checkUpdateTaskCodeMetric, 1f);
    }

    /**
     * Mode 2 records 1, mode 0 records nothing, and any other mode records 0; for example, mode 1
     * sends 0f.
     */
    public void reportLoadSuccess(int mode) {
        if (mode == 2) {
            reportMetric(loadSuccessMetric, 1f);
        } else if (mode != 0) {
            reportMetric(loadSuccessMetric, 0f);
        }
    }

    /**
     * Unlike reportLoadSuccess, every mode other than 2 records 0, mode 0 included.
     */
    public void reportUsed(int mode) {
        if (mode == 2) {
            reportMetric(usedMetric, 1f);
        } else {
            reportMetric(usedMetric, 0f);
        }
    }

    public void reportPv() {
        reportMetric(pvMetric, 1f);
    }

    /**
     * Durations are widened from long to float on the way to reportMetric.
     */
    public void reportStartUpTime(long duration) {
        reportMetric(startUpTimeMetric, duration);
    }

    public void reportDynamicLoadTime(long duration) {
        reportMetric(dynamicLoadTimeMetric, duration);
    }

    public void reportCreateTime(long duration) {
        reportMetric(createTimeMetric, duration);
    }

    public void reportInitTime(long duration) {
        reportMetric(initTimeMetric, duration);
    }

    public void reportPreloadTime(long duration) {
        reportMetric(preloadTimeMetric, duration);
    }

    public void reportSystemWebViewInstanceTime(long duration) {
        reportMetric(systemWebViewInstanceTimeMetric, duration);
    }

    /**
     * 增加上报自定义tag的能力
     *
     * @param key   键
     * @param value 值
     * @return 更新后的 {@link MTWebViewRaptorReporter}
     */
    public MTWebViewRaptorReporter addTag(String key, String value) {
        // A null key or a null value is silently dropped, and a repeated key replaces the earlier
        // value. Returns this so calls can be chained.
        if (key != null && value != null) {
            customTags.put(key, value);
        }
        return this;
    }

    private void reportMetric(String metricName, float value) {
        // A new service is built for every value, so nothing is batched across calls.
        createService().addValues(metricName, Arrays.asList(value)).send();
    }

    private MetricMonitorService createService() {
        // The application found here also serves as the context for the common tags; if it is
        // null, the app version tag is an empty string.
        Application application = AndroidReflectHelper.getCurrentApplication();
        MetricMonitorService metricMonitorService = new MetricMonitorService(MONITOR_SERVICE_ID, application);
        // Common tags are added before the custom ones.
        addCommonFields(metricMonitorService, application);
        for (Map.Entry<String, String> itemEntry : customTags.entrySet()) {
            metricMonitorService.addTag(itemEntry.getKey(), itemEntry.getValue());
        }
        return metricMonitorService;
    }

    private void addCommonFields(MetricMonitorService metricMonitorService, Context context) {
        metricMonitorService.addTag("app_version", getAppVersion(context));
        metricMonitorService.addTag("system_version", Build.VERSION.RELEASE);
        metricMonitorService.addTag("model", Build.MODEL);
        metricMonitorService.addTag("network_type", getNetworkType(context));
    }

    private String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        String versionName = "";
        // Any failure while reading package info leaves the version as an empty string.
        try {
            versionName =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
        } catch (Throwable ignored) {

        }
        return versionName;
    }

    private String getNetworkType(Context context) {
        // Maps the network type code to a label: -1 gives a no-network label and 0 gives WIFI. 1
        // and 2 both give 2G, and 3 to 5 give 3G, 4G and 5G. Any other code gives an
        // unknown-network label.
        switch (NetWorkUtils.getNetworkType(context)) {
            case -1:
                return "无网络";
            case 0:
                return "WIFI";
            case 1:
                return "2G";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            case 5:
                return "5G";
            default:
                return "未知网络";
        }
    }
}
