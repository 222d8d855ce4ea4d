/*
 * Base type for metric events: subclasses give the category, name, value and detail, and they
 * write their own fields into JSON. The creation time comes from the SNTP clock. The sequence
 * stays -1 and the event id stays null until they are set from outside.
 */
package com.meituan.metrics.model;

import com.meituan.metrics.util.TimeUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应各个模块的各类事件，通过重写 Abstract 的方法设置事件属性。
 */
public abstract class AbstractEvent {
    public String name;
    public long timestamp = TimeUtil.currentTimeMillisSNTP();
    private String eventId;
    public int priority = 2;
    private int sequence = -1;
    public Map<String, Object> extras;

    /**
     * Final, so every event serializes through fillJson. A JSONException is printed and swallowed,
     * and whatever fields were written before it are still returned.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            this.fillJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    protected abstract void fillJson(JSONObject json) throws JSONException;

    public abstract String getCategory();

    public abstract String getName();

    public abstract double getValue();

    public abstract String getDetail();

    public boolean isReportable() {
        return true;
    }

    public int getSequence() {
        return sequence;
    }

    public String getEventId() {
        return eventId;
    }


    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
