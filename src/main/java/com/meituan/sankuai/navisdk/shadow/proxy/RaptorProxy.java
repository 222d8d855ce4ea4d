/*
 * Reports network calls and custom metrics. A BaseMonitorService built in the constructor carries
 * the business ID and a fixed union ID and backs both pv4 methods. report keeps one cached
 * MetricMonitorService per type and project key and sends values, tags and extra text through it.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.MetricMonitorService;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Keep
public class RaptorProxy {
    private final BaseMonitorService baseMonitorService;

    public RaptorProxy(int businessId, String unionid) {
        // The anonymous subclass fixes getUnionid to the constructor's unionid and makes
        // getCommand return its argument unchanged.
        baseMonitorService = new BaseMonitorService(AppProxy.getContext(), businessId) {
            @Override
            protected String getUnionid() {
                return unionid;
            }

            @Override
            public String getCommand(String url) {
                return url;
            }
        };
    }

    public void pv4(String url, int statusCode, long useTime, String host) {
        try {
            // Only the URI path is reported: a URL whose path is /v1/route and whose query is x=1
            // reports /v1/route. URI.create throws on malformed or null input, and the empty catch
            // drops that report silently.
            URI uri = URI.create(url);
            // The long duration is cast to int, so values above Integer.MAX_VALUE wrap.
            baseMonitorService.pv4(0, uri.getPath(), 0, 0, statusCode, 0, 0, (int) useTime, null, host, 100);
        } catch (Exception e) {
        }
    }


    public void pv4(String url, int statusCode, long useTime, int startupId, int errorId, String host) {
        try {
            URI uri = URI.create(url);
            baseMonitorService.pv4(0, uri.getPath(), 0, 0, statusCode, startupId, errorId, (int) useTime, null, host, 100);
        } catch (Exception e) {
        }
    }


    private MetricMonitorService monitorService;
    private int monitorType;
    private String monitorProjectKey;


    /**
     * report metrics data
     */
    public void report(int type, String key, List<Float> value, Map<String, String> tags, String projectKey, HashMap<String, String> uniqueTags, String text) {

        // Objects.equals lets a null project key match a cached null key; changing the type or key
        // discards the cached service and builds a new one.
        if (monitorService == null || monitorType != type || !Objects.equals(monitorProjectKey, projectKey)) {
            monitorService = new MetricMonitorService(type, AppProxy.getContext(), projectKey);
            monitorType = type;
            monitorProjectKey = projectKey;
        }
        if (value == null || value.isEmpty()) {
            // Example: report(type, key, null, ...) sends the single value 1.0 under key.
            value = Collections.singletonList(1f);
        }
        monitorService.addValues(key, value);
        if (tags != null && tags.size() > 0) {
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                monitorService.addTags(entry.getKey(), entry.getValue());
            }
        }
        // Unique tags go through the same addTags as ordinary tags, after them.
        if (uniqueTags != null && uniqueTags.size() > 0) {
            for (Map.Entry<String, String> entry : uniqueTags.entrySet()) {
                monitorService.addTags(entry.getKey(), entry.getValue());
            }
        }
        monitorService.addExtra(text);
        monitorService.send();
    }


}
