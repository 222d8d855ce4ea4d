// Stand-in for the monitoring SDK's metric sender interface.
package com.dianping.monitor.metric;

public interface MetricSender2 {

    int pendingCount(String checkUrl);

    void add(MetricData data);

    void send(MetricData newData, MetricSendCallback callback);

    void flush();
}
