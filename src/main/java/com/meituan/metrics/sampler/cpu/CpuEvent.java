/*
 * Accumulates CPU percentage samples for one page name and keeps a running average and maximum.
 * The caller feeds readings through addSample and then serialises the event as two metrics, an
 * average and a maximum, both tagged with the page name.
 */
package com.meituan.metrics.sampler.cpu;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.sampler.AbstractSampleEvent;
import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按页面记录CPU信息
 */
public class CpuEvent extends AbstractSampleEvent {

    /**
     * Stays null when the no-argument constructor is used, as it is by the process subclass.
     */
    private String pageName;
    private double maxCpu;
    private double avgCpu;
    private int sampleCount;

    CpuEvent() {
    }

    CpuEvent(String pageName) {
        this.pageName = pageName;
    }

    void addSample(double cpuRate) {
        // The running mean is updated before sampleCount is incremented. For example, an average
        // of 10 over 2 samples plus a reading of 40 gives (10*2 + 40) / 3 = 20.
        avgCpu = (avgCpu * sampleCount + cpuRate) / (sampleCount + 1);

        // maxCpu starts at 0, so the first positive sample becomes the maximum.
        if (maxCpu < cpuRate) {
            maxCpu = cpuRate;
        }

        ++sampleCount;
        Logger.getLogger().log("CpuEvent ", this.toString());
    }

    public double getAvgCpu() {
        return avgCpu;
    }

    public double getMaxCpu() {
        return maxCpu;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    @Override
    public void writeMetrics(JSONObject root) throws JSONException {
        JSONArray metrics = new JSONArray();
        JSONObject tags = new JSONObject();
        tags.put("pageName", pageName);
        // Both metrics share the same tags object and the event's timestamp, and the values are
        // formatted with the shared decimal format.
        metrics.put(JSONUtils.buildMetric("mobile.cpu.avg",
                AbstractSampleEvent.decimalFormat.format(avgCpu), tags, timestamp));
        metrics.put(JSONUtils.buildMetric("mobile.cpu.max",
                AbstractSampleEvent.decimalFormat.format(maxCpu), tags, timestamp));

        // Overwrites any existing "metrics" entry in root.
        root.put("metrics", metrics);
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public double getAvg() {
        return avgCpu;
    }

    @Override
    public String getMetricName() {
        return "mobile.cpu.v2";
    }

    @Deprecated
    public String getAvgMetricName() {
        return "mobile.cpu.avg";
    }

    @Override
    public boolean hasData() {
        // If all samples are 0, the average stays 0 and the event reports no data.
        return avgCpu > 0;
    }
}
