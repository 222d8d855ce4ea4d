/*
 * A MemoryEvent for the whole process, with a fixed metric name and the process name as a custom
 * tag. The sampler creates it and sets the name, and serialization writes one metric into a
 * "metrics" array.
 */
package com.meituan.metrics.sampler.memory;

import com.meituan.metrics.sampler.AbstractSampleEvent;
import com.meituan.metrics.util.JSONUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessMemoryEvent extends MemoryEvent {

    private String processName;

    /**
     * Package-private, so it can only be created inside this package, as MetricsMemorySampler
     * does.
     */
    ProcessMemoryEvent(int maxMemory) {
        super(maxMemory);
    }

    @Override
    public String getName() {
        return "mobile.process.memory";
    }

    @Override
    public Map<String, Object> getExtraData() {
        Map<String, Object> map = super.buildExtraData(false);
        return map;
    }

    @Override
    public void fillJson(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject customTags = new JSONObject();
        customTags.put("processName", processName);
        // The value is formatted with the shared decimal format and sent with the event's
        // timestamp and the processName tag.
        jsonArray.put(JSONUtils.buildMetric("mobile.process.memory", AbstractSampleEvent.decimalFormat.format(getValue()), customTags, timestamp));
        jsonObject.put("metrics", jsonArray);
    }

    public String getProcessName() {
        return processName;
    }


    public void setProcessName(String processName) {
        this.processName = processName;
    }
}
