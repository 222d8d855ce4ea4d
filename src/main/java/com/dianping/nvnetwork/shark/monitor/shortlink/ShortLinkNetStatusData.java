/*
 * Carries the result of one short-link evaluation to the listener: the processor sets ttfb and
 * status, and the cache fills in further fields.
 */
package com.dianping.nvnetwork.shark.monitor.shortlink;

import com.dianping.nvnetwork.shark.monitor.BaseNetStatusData;
import com.dianping.nvnetwork.shark.monitor.NetMonitorStatus;

public class ShortLinkNetStatusData extends BaseNetStatusData {

    /**
     * 本次评估得到的 TTFB 值
     */
    public double firstTypeAverage;
    public double secondTypeAverage;
    public double ttfb;
    public double averageTtfb;
    public double maxTtfb;

    /**
     * The processor passes 2 here and the request-result policy passes 4, so the listener receives
     * both kinds through the same type.
     */
    public ShortLinkNetStatusData(int shortLink) {
        super(shortLink);
    }

    public ShortLinkNetStatusData(int shortLink, NetMonitorStatus status) {
        super(shortLink, status);
    }

    public double getTtfb() {
        return ttfb;
    }
}
