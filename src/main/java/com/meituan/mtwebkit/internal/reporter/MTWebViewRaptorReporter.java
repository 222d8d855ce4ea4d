/*
 * Builds Raptor metric monitors carrying one value under a key. Each call creates a service for
 * the environment's app id and context, adds app version, OS release and device model tags, then
 * adds the caller's tags.
 */
package com.meituan.mtwebkit.internal.reporter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.mtwebkit.internal.env.IMTWebViewEnvInfo;

import java.util.Arrays;
import java.util.Map;

/**
 * Raptor日志发送类
 */
public final class MTWebViewRaptorReporter {
    /**
     * Common tags are added before the caller's tags, so caller tags come last on the service.
     */
    private void addCommonTags(MetricMonitorService service, Context context) {
        // 添加公参
        service.addTags("app_version", getAppVersion(context));
        service.addTags("system_version", Build.VERSION.RELEASE);
        service.addTags("model", Build.MODEL);
    }

    /**
     * The environment supplies both the app id and the context. A null tag map throws when
     * iterated.
     */
    private MetricMonitorService createService(IMTWebViewEnvInfo envInfo, Map<String, String> tags) {
        Context context = envInfo.getApplicationContext();
        int appId = envInfo.getAppID();
        final MetricMonitorService service = new MetricMonitorService(appId, context);
        addCommonTags(service, context);
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            service.addTags(entry.getKey(), entry.getValue());
        }
        return service;
    }

    private String getAppVersion(Context context) {
        String version = "";
        // A null context yields an empty version rather than an exception.
        if (context == null) {
            return "";
        }
        try {
            // If the package lookup fails, the version stays an empty string. A package without a
            // version name yields null here.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Throwable ignored) {
        }
        return version;
    }

    /**
     * Instances exist only inside createMonitor, to reach the instance helpers; each call makes a
     * new one.
     */
    private MTWebViewRaptorReporter() {

    }

    /**
     * 创建Metric Monitor
     */
    public static MetricMonitor createMonitor(IMTWebViewEnvInfo envInfo, String metricMonitorKey,
                                              float value, Map<String, String> tagMap) {

        // The single float is boxed into a one-element list. For example, a value of 12.5 becomes
        // the list [12.5] under the given key.
        return new MTWebViewRaptorReporter().createService(envInfo, tagMap).addValues(metricMonitorKey, Arrays.asList(value));
    }
}
