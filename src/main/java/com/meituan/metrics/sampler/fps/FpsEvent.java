/*
 * Accumulates per-frame fps under its own lock as a running sum, count and minimum, and can absorb
 * another event's totals through merge. writeMetrics reports the average as the metric value, with
 * the minimum, frame count and names as tags. The metric name is built from type.
 */
package com.meituan.metrics.sampler.fps;

import com.meituan.metrics.sampler.AbstractSampleEvent;
import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The frame rate of one page, scroll span or custom span ("page", "scroll", "custom"): each frame's
 * fps is added, and the event reports their average with the lowest.
 */
public class FpsEvent extends AbstractSampleEvent {

    private final String type;
    private final String name;
    private String pageName;
    private String tag;
    private double fpsSum;
    private double minFps;
    /**
     * Zero frames means no data: the average reads 0, and hasData keeps the event from being
     * reported.
     */
    private int frameCount;

    FpsEvent(String type, String name) {
        this.type = type;
        this.name = name;
    }

    synchronized void addFps(double fps) {
        // The first frame sets the minimum whatever its value. Frames 60, 50 and 55 give sum 165,
        // count 3, average 55 and minimum 50.
        if (frameCount == 0 || fps < minFps) {
            minFps = fps;
        }
        fpsSum += fps;
        frameCount++;
    }

    /** Takes the other span's frames into this one; a null span adds none. */
    synchronized void merge(FpsEvent other) {
        if (other == null || other.frameCount == 0) {
            return;
        }
        // An empty receiver takes the other event's minimum even when it is higher, so the unset 0
        // never counts as the lowest.
        if (frameCount == 0 || other.minFps < minFps) {
            minFps = other.minFps;
        }
        fpsSum += other.fpsSum;
        frameCount += other.frameCount;
    }

    void setPageName(String pageName) {
        this.pageName = pageName;
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    public synchronized double getAvgFps() {
        return frameCount == 0 ? 0 : fpsSum / frameCount;
    }

    @Override
    public void writeMetrics(JSONObject root) throws JSONException {
        Map<String, Object> tags = new HashMap<>();
        if (extras != null) {
            tags.putAll(extras);
        }
        // These are put after the extras, so they override any extras with the same keys.
        tags.put("pageName", pageName);
        tags.put("name", name);
        tags.put("tag", tag);
        // decimalFormat keeps at most two decimals, so 55.333 is written as 55.33.
        tags.put("minFps", decimalFormat.format(minFps));
        tags.put("frameCount", frameCount);
        JSONArray metrics = new JSONArray();
        metrics.put(JSONUtils.buildMetric(getMetricName(), decimalFormat.format(getAvgFps()),
                new JSONObject(tags), timestamp));
        root.put("metrics", metrics);
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public double getAvg() {
        return getAvgFps();
    }

    @Override
    public String getMetricName() {
        return "mobile.fps." + type;
    }

    @Override
    public synchronized boolean hasData() {
        return frameCount > 0;
    }
}
