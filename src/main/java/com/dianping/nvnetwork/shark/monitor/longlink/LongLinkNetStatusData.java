/*
 * Result record that the long-link monitor fills and passes to its status listener: mode 2 carries
 * sample averages, mode 4 only a request-result verdict.
 */
package com.dianping.nvnetwork.shark.monitor.longlink;

import com.dianping.nvnetwork.shark.monitor.BaseNetStatusData;
import com.dianping.nvnetwork.shark.monitor.NetMonitorStatus;

public class LongLinkNetStatusData extends BaseNetStatusData {
    public double firstTypeAverage;
    public double secondTypeAverage;
    /**
     * In mode-4 results built by the request policy these values are not set and keep their 0.0
     * default.
     */
    public double tcpRtt;
    public double httpRtt;
    public double jitter;
    public double packetLoss;
    public double throughput;

    public LongLinkNetStatusData(int modeType) {
        super(modeType);
    }

    public LongLinkNetStatusData(int modeType, NetMonitorStatus status) {
        super(modeType, status);
    }

    public double getThroughput() {
        return throughput;
    }

    public double getHttpRtt() {
        return httpRtt;
    }

    public double getTcpRtt() {
        return tcpRtt;
    }
}
