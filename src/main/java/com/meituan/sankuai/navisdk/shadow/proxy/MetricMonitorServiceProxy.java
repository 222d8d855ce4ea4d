/*
 * Wraps a MetricMonitorService so callers can add extra text, tags and float values and then send
 * them through one object. Every method forwards to the wrapped instance unchanged.
 * RaptorProxy.report uses the same sequence: values, tags, extra, then send.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;

import androidx.annotation.Keep;

import com.dianping.monitor.impl.MetricMonitorService;

import java.util.List;

@Keep
public class MetricMonitorServiceProxy {
    private final MetricMonitorService mMetricMonitorService;

    /**
     * Adopts an existing service instead of building a new one.
     */
    public MetricMonitorServiceProxy(MetricMonitorService metricMonitorService) {
        mMetricMonitorService = metricMonitorService;
    }

    public MetricMonitorServiceProxy(int type, Context context) {
        mMetricMonitorService = new MetricMonitorService(type, AppProxy.getContext());
    }


    public void addExtra(String extras) {
        mMetricMonitorService.addExtra(extras);
    }

    public void addTags(String name, String value) {
        mMetricMonitorService.addTags(name, value);
    }

    public void addValues(String name, List<Float> values) {
        mMetricMonitorService.addValues(name, values);
    }

    public void send() {
        mMetricMonitorService.send();
    }
}
