package com.dianping.shield.monitor;

import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.nvnetwork.NVGlobal;

import java.util.List;

/**
 * One metrics report of Shield: values and tags gathered, then sent through the monitoring SDK
 * under the network SDK's app id.
 */
public class ShieldMetricsData {

    private final MetricMonitorService service;

    private ShieldMetricsData() {
        service = new MetricMonitorService(NVGlobal.appId(), NVGlobal.context(), NVGlobal.unionid());
    }

    public static ShieldMetricsData newInstance() {
        return new ShieldMetricsData();
    }

    public ShieldMetricsData addValues(String key, List<Float> values) {
        service.addValues(key, values);
        return this;
    }

    public ShieldMetricsData addTag(String key, String value) {
        service.addTags(key, value);
        return this;
    }

    public void send() {
        service.send();
    }
}
