/*
 * Merges the latest long-link and short-link quality samples into one output record, picks the
 * overall status from them, and pushes a snapshot of the result to NetLogManager. update
 * dispatches each sample by its runtime type, stores it with its timestamp, and calls
 * refreshOutput to copy that link's fields and choose the status. A sample fresher than 60 seconds
 * is preferred, and when both are fresh the worse status by STATUS_RANK wins. update returns the
 * shared output object, which later updates keep changing.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.util.Log;

import com.dianping.nvnetwork.shark.monitor.longlink.LongLinkNetStatusData;
import com.dianping.nvnetwork.shark.monitor.shortlink.ShortLinkNetStatusData;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorLog;
import com.dianping.nvnetwork.shark.monitor.util.NetMonitorUtil;
import com.meituan.metrics.traffic.report.NetLogManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetDataCalculator {

    private static final String TAG = "NetDataCalculator";

    private static volatile NetDataCalculator instance = null;
    private LongLinkNetStatusData longLinkStatus;
    private ShortLinkNetStatusData shortLinkStatus;

    /**
     * Replaced by any OutputNetStatusData passed to update, after which refreshOutput writes into
     * that object.
     */
    private OutputNetStatusData output = new OutputNetStatusData(0, NetMonitorStatus.UNKNOWN);

    private static final String SHARK_STATUS_KEY = "shark_status";
    private static final String HTTP_STATUS_KEY = "http_status";
    private static final String SHARK_SOURCE_KEY = "shark_source";
    private static final String HTTP_SOURCE_KEY = "http_source";
    private static final String SHARK_API_TCP_RTT_KEY = "shark_api_tcprtt";
    private static final String SHARK_CONF_TCP_RTT_KEY = "shark_conf_tcprtt";
    private static final String HTTP_IMG_TCP_RTT_KEY = "http_img_tcprtt";
    private static final String HTTP_FILE_TCP_RTT_KEY = "http_file_tcprtt";
    private long longLinkTime;
    private long shortLinkTime;

    private static final long MAX_NET_DATA_AGE_MS = 60 * 1000;

    private static final int LONG_LINK_TYPE = 1;
    private static final int SHORT_LINK_TYPE = 2;

    /**
     * Every enum value is put here, so the unboxing get calls in refreshOutput always find an
     * entry; a higher number counts as a worse status.
     */
    private static final Map<NetMonitorStatus, Integer> STATUS_RANK = new HashMap<>();

    /**
     * Clearing the times together with the samples makes any later sample the only one considered
     * until the other link reports again.
     */
    private void reset() {
        longLinkStatus = null;
        shortLinkStatus = null;
        longLinkTime = 0L;
        shortLinkTime = 0L;
    }

    static {
        STATUS_RANK.put(NetMonitorStatus.UNKNOWN, 0);
        STATUS_RANK.put(NetMonitorStatus.GOOD, 1);
        STATUS_RANK.put(NetMonitorStatus.MODERATE, 2);
        STATUS_RANK.put(NetMonitorStatus.BAD, 3);
        STATUS_RANK.put(NetMonitorStatus.OFFLINE, 4);
    }

    private NetDataCalculator() {

    }


    public static NetDataCalculator getInstance() {
        if (instance == null) {
            synchronized (NetDataCalculator.class) {
                if (instance == null) {
                    instance = new NetDataCalculator();
                }
            }
        }
        return instance;
    }


    /**
     * Only the fields of the link named by netLinkType are copied, but the status choice below
     * always looks at both stored samples.
     */
    private void refreshOutput(int netLinkType) {
        if (netLinkType == LONG_LINK_TYPE && longLinkStatus != null) {
            output.timestamp = longLinkStatus.getTimestamp();
            // Long-link TCP RTT, HTTP RTT and throughput go into downlinkKbps, shortLinkLatency
            // and shortLinkResponse, and logQuality reads them back under the labels tcpRtt,
            // httpRtt and throughPut, so both methods must change together.
            output.downlinkKbps = longLinkStatus.getTcpRtt();
            output.longLinkLatency = longLinkStatus.jitter;
            output.longLinkResponse = longLinkStatus.packetLoss;
            output.shortLinkLatency = longLinkStatus.getHttpRtt();
            output.shortLinkResponse = longLinkStatus.getThroughput();
            output.extras.put(SHARK_STATUS_KEY, longLinkStatus.getStatus().getCode());
            output.extras.put(SHARK_SOURCE_KEY, longLinkStatus.getSource());
            output.extras.put(SHARK_API_TCP_RTT_KEY, longLinkStatus.jitter);
            output.extras.put(SHARK_CONF_TCP_RTT_KEY, longLinkStatus.packetLoss);
        }
        if (netLinkType == SHORT_LINK_TYPE && shortLinkStatus != null) {
            output.timestamp = shortLinkStatus.getTimestamp();
            // TTFB goes into uplinkKbps, which logQuality reports as ttfb.
            output.uplinkKbps = shortLinkStatus.getTtfb();
            output.longLinkPing = shortLinkStatus.averageTtfb;
            output.shortLinkPing = shortLinkStatus.maxTtfb;
            output.extras.put(HTTP_STATUS_KEY, shortLinkStatus.getStatus().getCode());
            output.extras.put(HTTP_SOURCE_KEY, shortLinkStatus.getSource());
            output.extras.put(HTTP_IMG_TCP_RTT_KEY, shortLinkStatus.averageTtfb);
            output.extras.put(HTTP_FILE_TCP_RTT_KEY, shortLinkStatus.maxTtfb);
        }
        long now = NetMonitorUtil.currentTimeMillis();
        // The short link wins when there is no long-link sample or when the long-link sample is
        // over 60 000 ms old while a short-link sample exists.
        if (longLinkStatus == null || (shortLinkStatus != null && now - longLinkTime > MAX_NET_DATA_AGE_MS)) {
            output.status = shortLinkStatus.getStatus();
            output.source = shortLinkStatus.getSource();
        } else if (shortLinkStatus == null || now - shortLinkTime > MAX_NET_DATA_AGE_MS) {
            output.status = longLinkStatus.getStatus();
            output.source = longLinkStatus.getSource();
        } else {
            int longLinkStatusRank = STATUS_RANK.get(longLinkStatus.getStatus());
            int shortLinkStatusRank = STATUS_RANK.get(shortLinkStatus.getStatus());
            // Worse rank wins, and a tie goes to the link that just updated; for example long BAD
            // (rank 3) against short GOOD (rank 1) gives BAD from the long link.
            if (longLinkStatusRank > shortLinkStatusRank || (longLinkStatusRank == shortLinkStatusRank && netLinkType == LONG_LINK_TYPE)) {
                output.status = longLinkStatus.getStatus();
                output.source = longLinkStatus.getSource();
            } else {
                output.status = shortLinkStatus.getStatus();
                output.source = shortLinkStatus.getSource();
            }
        }
    }

    private void logQuality() {
        Map<String, Object> networkDolphinInfo = new LinkedHashMap<>(8);
        networkDolphinInfo.put("netStatus", output.getStatus().getCode());
        networkDolphinInfo.put("netStatusUptTime", output.getTimestamp());
        networkDolphinInfo.put("tcpRtt", output.getDownlinkKbps());
        networkDolphinInfo.put("httpRtt", output.getShortLinkLatency());
        networkDolphinInfo.put("throughPut", output.getShortLinkResponse());
        networkDolphinInfo.put("ttfb", output.getUplinkKbps());
        // A copy of extras is passed, so later refreshOutput writes do not change the map already
        // handed over.
        networkDolphinInfo.put("extra", new HashMap<>(output.getExtras()));
        NetLogManager.setDolphinInfo(networkDolphinInfo);
        Log.d(TAG, "质量评估埋点, map = " + networkDolphinInfo);
    }

    /**
     * A sample can match more than one instanceof branch; the branches run in order, and the
     * quality log is written on every call.
     */
    public OutputNetStatusData update(BaseNetStatusData netStatusData) {

        if (netStatusData instanceof OutputNetStatusData) {
            output = (OutputNetStatusData) netStatusData;
            // source 8: the network type has changed
            if (netStatusData.getSource() == 8) {
                reset();
                NetMonitorLog.log("网络类型发生变更，清空长连和短连网络质量");
            }
        }

        if (netStatusData instanceof LongLinkNetStatusData) {
            NetMonitorStatus currentStatus = longLinkStatus != null ? longLinkStatus.getStatus() : NetMonitorStatus.UNKNOWN;
            // Before the first sample of a link, the previous status counts as UNKNOWN, so only a
            // non-UNKNOWN first sample is logged as a change.
            if (netStatusData.getStatus() != currentStatus) {
                NetMonitorLog.log("长连网络质量变更, " + currentStatus + " ==> " + netStatusData.getStatus() + ", source = " + netStatusData.getSource());
            }
            longLinkStatus = (LongLinkNetStatusData) netStatusData;
            longLinkTime = netStatusData.getTimestamp();
            refreshOutput(LONG_LINK_TYPE);
        }
        if (netStatusData instanceof ShortLinkNetStatusData) {
            NetMonitorStatus currentStatus = shortLinkStatus != null ? shortLinkStatus.getStatus() : NetMonitorStatus.UNKNOWN;
            if (netStatusData.getStatus() != currentStatus) {
                NetMonitorLog.log("短连网络质量变更, " + currentStatus + " ==> " + netStatusData.getStatus() + ", source = " + netStatusData.getSource());
            }
            shortLinkStatus = (ShortLinkNetStatusData) netStatusData;
            shortLinkTime = netStatusData.getTimestamp();
            refreshOutput(SHORT_LINK_TYPE);
        }

        logQuality();

        return output;
    }
}
