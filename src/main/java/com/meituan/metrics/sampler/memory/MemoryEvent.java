package com.meituan.metrics.sampler.memory;

import com.meituan.metrics.sampler.AbstractSampleEvent;
import com.meituan.metrics.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Memory of one page or named span. Each reading's figures (KB, -1 where the system gives none)
 * are averaged over the readings that have them; the event's value is the average Java heap in use,
 * reported with the heap limit and the other averages.
 */
public class MemoryEvent extends AbstractSampleEvent {

    private static final String[] FIGURES = {"totalPss", "javaHeap", "nativeHeap", "code", "stack",
            "graphics", "usedMemory", "vss", "privateOther"};
    private static final int USED_MEMORY = 6;

    private final String pageName;
    private final int maxMemory;
    private final long[] sums = new long[FIGURES.length];
    private final int[] counts = new int[FIGURES.length];

    MemoryEvent(int maxMemory) {
        this(null, maxMemory);
    }

    MemoryEvent(String pageName, int maxMemory) {
        this.pageName = pageName;
        this.maxMemory = maxMemory;
    }

    synchronized void updateMemory(int totalPss, int javaHeap, int nativeHeap, int code, int stack,
                                   int graphics, int usedMemory, int vss, int privateOther) {
        int[] reading = {totalPss, javaHeap, nativeHeap, code, stack, graphics, usedMemory, vss, privateOther};
        for (int i = 0; i < reading.length; i++) {
            if (reading[i] >= 0) {
                sums[i] += reading[i];
                counts[i]++;
            }
        }
    }

    private synchronized double average(int figure) {
        return counts[figure] == 0 ? -1 : (double) sums[figure] / counts[figure];
    }

    /**
     * The heap limit and each figure's average; with the page name where withPage is set.
     */
    protected Map<String, Object> buildExtraData(boolean withPage) {
        Map<String, Object> data = new HashMap<>();
        if (withPage) {
            data.put("pageName", pageName);
        }
        data.put("maxMemory", maxMemory);
        for (int i = 0; i < FIGURES.length; i++) {
            data.put(FIGURES[i], decimalFormat.format(average(i)));
        }
        return data;
    }

    public Map<String, Object> getExtraData() {
        return buildExtraData(true);
    }

    @Override
    public void writeMetrics(JSONObject root) throws JSONException {
        JSONArray metrics = new JSONArray();
        metrics.put(JSONUtils.buildMetric(getMetricName(), decimalFormat.format(getAvg()),
                new JSONObject(getExtraData()), timestamp));
        root.put("metrics", metrics);
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public double getAvg() {
        return hasData() ? average(USED_MEMORY) : 0;
    }

    @Override
    public String getMetricName() {
        return "mobile.memory";
    }

    @Override
    public synchronized boolean hasData() {
        return counts[USED_MEMORY] > 0;
    }
}
