// Stand-in for the monitoring SDK's metric reporter, a report server: tags and values are collected,
// and send writes them to the device log.
package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetricMonitorService {
    private static final String TAG = "MetricMonitor";

    private final int appId;
    private final String unionId;
    private final Map<String, String> tags = new LinkedHashMap<>();
    private final Map<String, List<Float>> values = new LinkedHashMap<>();
    private String extra;

    public MetricMonitorService(int appId, Context context) {
        this(appId, context, null);
    }

    public MetricMonitorService(int appId, Context context, String unionId) {
        this.appId = appId;
        this.unionId = unionId;
    }

    public MetricMonitorService addTags(String name, String value) {
        tags.put(name, value);
        return this;
    }

    public MetricMonitorService addValues(String name, List<Float> list) {
        List<Float> current = values.get(name);
        if (current == null) {
            current = new ArrayList<>();
            values.put(name, current);
        }
        if (list != null) {
            current.addAll(list);
        }
        return this;
    }

    public MetricMonitorService addExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Reports what was collected and starts over.
     */
    public void send() {
        Log.d(TAG, "metric app=" + appId + " tags=" + tags + " values=" + values + (extra == null ? "" : " extra=" + extra));
        tags.clear();
        values.clear();
        extra = null;
    }
}
