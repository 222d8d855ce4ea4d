// Stand-in for the monitoring SDK's metric reporter, a report server: tags and values are collected,
// and send writes them to the device log.
package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricSendCallback;
import com.dianping.monitor.metric.MetricSender2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetricMonitorService implements MetricMonitor {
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
        this(appId, context, unionId, null);
    }

    /**
     * With a sender, sendNow and sendWithLimit hand the collected record to it.
     */
    public MetricMonitorService(int appId, Context context, String unionId, MetricSender2 sender) {
        this.appId = appId;
        this.unionId = unionId;
        this.sender = sender;
    }

    private final MetricSender2 sender;
    private final List<String> tagKeys = new ArrayList<>();

    /**
     * Nothing to start: the sender sends as records come.
     */
    public void start() {
    }

    public MetricMonitorService addTag(String key) {
        tagKeys.add(key);
        return this;
    }

    public MetricMonitorService addTag(String key, String value) {
        return addTags(key, value);
    }

    public MetricMonitorService addProperty(String name, String value) {
        return addTags(name, value);
    }

    public void recordCount(String id, Float... values) {
        addValues(id, Arrays.asList(values));
    }

    public void recordTiming(String id, Float... values) {
        addValues(id, Arrays.asList(values));
    }

    public void recordValue(String id, Float... values) {
        addValues(id, Arrays.asList(values));
    }

    /**
     * Sends the given data as its own record.
     */
    public void send(Object data, MetricSendCallback callback) {
        if (sender != null) {
            sender.send(new MetricData().put("app", appId).put("data", String.valueOf(data)), callback);
        }
    }

    /**
     * Sends what was collected unless the sender already holds limitCount records or more.
     */
    public void sendWithLimit(int limitCount, MetricSendCallback callback) {
        if (sender != null && sender.pendingCount(null) >= limitCount) {
            clear();
            return;
        }
        sendNow(callback);
    }

    /**
     * Hands what was collected to the sender as one record and starts over.
     */
    public void sendNow(MetricSendCallback callback) {
        if (sender == null) {
            send();
            return;
        }
        MetricData data = new MetricData().put("app", appId).put("tags", new JSONObject(tags))
                .put("tagKeys", new JSONArray(tagKeys));
        JSONObject json = new JSONObject();
        for (Map.Entry<String, List<Float>> entry : values.entrySet()) {
            try {
                json.put(entry.getKey(), new JSONArray(entry.getValue()));
            } catch (JSONException e) {
                // keys are never null here
            }
        }
        data.put("values", json);
        if (extra != null) {
            data.put("extra", extra);
        }
        clear();
        sender.send(data, callback);
    }

    private void clear() {
        tags.clear();
        values.clear();
        tagKeys.clear();
        extra = null;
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
