package com.meituan.metrics.sampler;

import com.meituan.metrics.model.AbstractEvent;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that a sampler fills reading by reading and reports as its average for one page (or
 * process, or named span).
 */
public abstract class AbstractSampleEvent extends AbstractEvent {

    public static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public abstract void writeMetrics(JSONObject root) throws JSONException;

    public abstract String getPageName();

    public abstract double getAvg();

    public abstract String getMetricName();

    public abstract boolean hasData();

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        writeMetrics(json);
    }

    @Override
    public String getCategory() {
        return getMetricName();
    }

    @Override
    public String getName() {
        return getMetricName();
    }

    @Override
    public double getValue() {
        return getAvg();
    }

    @Override
    public String getDetail() {
        return getPageName();
    }

    /**
     * An event without a reading is not reported.
     */
    @Override
    public boolean isReportable() {
        return hasData();
    }
}
