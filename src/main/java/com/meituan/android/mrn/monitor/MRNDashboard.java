package com.meituan.android.mrn.monitor;

import android.os.Build;

import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.IAppProvider;

import com.meituan.android.mrn.debug.Environments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One metric report of the MRN container to the monitoring service: the tags appended to it and one
 * value under a key, sent with the app's id and the platform's tags.
 */
public class MRNDashboard {

    /** The metrics sent in this process while the debug kit is on, for the debug page. */
    private static final JSONArray sentMetrics = new JSONArray();

    private final Map<String, String> tags = new LinkedHashMap<>();

    /**
     * A new dashboard for each report, so that the tags of one report don't reach another.
     */
    public static MRNDashboard getInstance() {
        return new MRNDashboard();
    }

    /**
     * The tags every MRN report carries (platform, system and app version, environment), as a map
     * that a report adds its own fields to.
     */
    public static Map<String, Object> createCommonTags() {
        Map<String, Object> tags = new HashMap<>();
        IAppProvider provider = AppProvider.getInstance();
        tags.put("platform", "android");
        tags.put("system_version", Build.VERSION.RELEASE);
        if (provider != null) {
            tags.put("app_version", provider.getVersionName());
        }
        tags.put("env", Environments.getEnv());
        return tags;
    }

    public MRNDashboard appendTag(String key, String value) {
        tags.put(key, value);
        return this;
    }

    public void sendKV(String key, float value) {
        IAppProvider provider = AppProvider.getInstance();
        MetricMonitorService service = new MetricMonitorService(provider != null ? provider.getAppId() : 0,
                AppContextGetter.getAppContext(), provider != null ? provider.getUUID() : "");
        service.addTags("platform", "android");
        service.addTags("system_version", Build.VERSION.RELEASE);
        if (provider != null) {
            service.addTags("app_version", provider.getVersionName());
        }
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            service.addTags(entry.getKey(), entry.getValue());
        }
        service.addValues(key, Collections.singletonList(value));
        service.send();
        if (Environments.isDebugKitEnabled()) {
            try {
                // the metric's name and value first, then its tags
                JSONObject metric = new JSONObject().put(key, value);
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    metric.put(entry.getKey(), entry.getValue());
                }
                synchronized (sentMetrics) {
                    sentMetrics.put(metric);
                }
            } catch (JSONException ignored) {
                // a non-finite value is not kept
            }
        }
    }

    /** The metrics sent so far while the debug kit was on, oldest first: each its name and value, then its tags. */
    public JSONArray getMetricsInfo() {
        synchronized (sentMetrics) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < sentMetrics.length(); i++) {
                copy.put(sentMetrics.opt(i));
            }
            return copy;
        }
    }
}
