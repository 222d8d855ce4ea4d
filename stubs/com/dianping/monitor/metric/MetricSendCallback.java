// Stand-in for the monitoring SDK's send callback: told whether the metric server took the data.
package com.dianping.monitor.metric;

public interface MetricSendCallback {

    void onSendResult(boolean success);
}
