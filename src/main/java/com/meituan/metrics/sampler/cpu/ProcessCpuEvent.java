/*
 * A process-wide CpuEvent that keeps the inherited running average. It reports only that average,
 * under a single metric tagged with the process name instead of a page name.
 */
package com.meituan.metrics.sampler.cpu;

import com.meituan.metrics.sampler.AbstractSampleEvent;
import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessCpuEvent extends CpuEvent {

    private String processName;

    /**
     * The inherited page name stays null.
     */
    public ProcessCpuEvent(String process) {
        processName = process;
    }

    @Override
    public void writeMetrics(JSONObject root) throws JSONException {
        JSONArray metrics = new JSONArray();
        JSONObject tags = new JSONObject();
        tags.put("processName", processName);
        // The maximum is tracked by the parent class but is not written for process events.
        metrics.put(JSONUtils.buildMetric("mobile.process.cpu",
                AbstractSampleEvent.decimalFormat.format(getAvg()), tags, timestamp));

        root.put("metrics", metrics);
    }

    @Override
    public String getMetricName() {
        return "mobile.process.cpu";
    }

    public String getProcessName() {
        return processName;
    }
}
