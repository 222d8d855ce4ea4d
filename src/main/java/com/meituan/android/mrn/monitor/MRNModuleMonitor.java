/*
 * Sends per-method bridge metrics: reportStart sends START_EVENT with value 1, and reportEnd sends
 * END_EVENT with the given duration plus a success tag of 1 or 0. Every report builds a fresh
 * MetricMonitorService, adds the method tags, then the common tags describing app, bundle, device,
 * environment and network, and sends a single value. No state is kept between calls, so tag values
 * reflect the moment each report is made.
 */
package com.meituan.android.mrn.monitor;

import android.os.Build;

import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.utils.BridgeErrorReportUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MRNModuleMonitor {

    public static final String START_EVENT = "MRNBridgeStart";
    public static final String END_EVENT = "MRNBridgeEnd";

    /**
     * Tags are read at every call rather than cached.
     */
    private void addCommonTags(MetricMonitorService metricMonitorService) {
        if (null == metricMonitorService) {
            return;
        }
        metricMonitorService.addTags("biz_name", BridgeErrorReportUtil.getBizName());
        metricMonitorService.addTags("bundle_name", BridgeErrorReportUtil.getBundleName());
        metricMonitorService.addTags("component_name", BridgeErrorReportUtil.getComponentName());
        metricMonitorService.addTags("bundle_version", BridgeErrorReportUtil.getBundleVersion());
        metricMonitorService.addTags("platform", "android");
        metricMonitorService.addTags("app_version", BridgeErrorReportUtil.getAppVersion());
        metricMonitorService.addTags("system_version", Build.VERSION.RELEASE);
        metricMonitorService.addTags("model", Build.MODEL);
        metricMonitorService.addTags("cityName", BridgeErrorReportUtil.getCityName());
        metricMonitorService.addTags("buildType", BridgeErrorReportUtil.getBuildType());
        metricMonitorService.addTags("mrn_version", "3.1222.406.3-sg");
        metricMonitorService.addTags("env", Environments.getEnv());
        metricMonitorService.addTags("network_type", AppProvider.getInstance().getNetworkStatus());
    }

    private Map<String, String> buildMethodTags(String methodName) {
        Map<String, String> methodTags = new HashMap<>();
        methodTags.put("methodName", methodName);
        return methodTags;
    }

    private Map<String, String> buildResultTags(String methodName, boolean result) {
        Map<String, String> methodTags = new HashMap<>();
        methodTags.put("methodName", methodName);
        // Encodes the outcome as "1" for true and "0" for false.
        methodTags.put("success", String.valueOf(result ? 1 : 0));
        return methodTags;
    }

    private MetricMonitorService createMetricService(Map<String, String> methodTags) {
        // Falls back to an empty uuid when no AppProvider instance exists.
        String uuid = AppProvider.getInstance() != null ? AppProvider.getInstance().getUUID() : "";
        MetricMonitorService mm = new MetricMonitorService(BridgeErrorReportUtil.getAppId(), AppContextGetter.getAppContext(), uuid);
        if (methodTags != null && !methodTags.isEmpty()) {
            for (Map.Entry<String, String> entry : methodTags.entrySet()) {
                mm.addTags(entry.getKey(), entry.getValue());
            }
        }
        // Method tags are added before the common tags.
        addCommonTags(mm);
        return mm;
    }

    private void reportEvent(String eventName, long value, Map<String, String> methodTags) {
        MetricMonitorService mm = createMetricService(methodTags);
        // The long value is cast to float and sent as a one-element list.
        mm.addValues(eventName, Collections.singletonList((float) value)).send();
    }

    public void reportEnd(String methodName, long duration, boolean result) {
        reportEvent(END_EVENT, duration, buildResultTags(methodName, result));
    }

    public void reportStart(String methodName) {
        reportEvent(START_EVENT, 1L, buildMethodTags(methodName));
    }
}
