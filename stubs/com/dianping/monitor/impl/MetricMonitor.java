// Stand-in for the monitoring SDK's metric reporter interface: values and tags collected, then sent.
package com.dianping.monitor.impl;

import com.dianping.monitor.metric.MetricSendCallback;

import java.util.List;

public interface MetricMonitor {

    void start();

    void send(Object data, MetricSendCallback callback);

    MetricMonitor addValues(String category, List<Float> values);

    MetricMonitor addTag(String key);

    MetricMonitor addProperty(String name, String value);

    void sendWithLimit(int limitCount, MetricSendCallback callback);

    void recordCount(String id, Float... values);

    void recordTiming(String id, Float... values);

    void recordValue(String id, Float... values);
}
