// Stand-in for the monitoring SDK's immediate-send interface.
package com.dianping.monitor.impl;

import com.dianping.monitor.metric.MetricSendCallback;

public interface MetricSendNow {

    void sendNow(MetricSendCallback callback);
}
