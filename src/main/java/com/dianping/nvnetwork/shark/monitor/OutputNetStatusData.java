/*
 * Aggregated network-quality result: latency, response and ping figures for long and short links,
 * uplink and downlink rates, and free-form extras. Source and status are carried by the base
 * class. The public fields are written directly by other code, and only some have getters.
 */
package com.dianping.nvnetwork.shark.monitor;

import java.util.HashMap;
import java.util.Map;

public class OutputNetStatusData extends BaseNetStatusData {

    public double longLinkLatency;

    public double longLinkResponse;

    public double longLinkPing;

    public double shortLinkLatency;

    public double shortLinkResponse;

    public double shortLinkPing;

    public double uplinkKbps;

    public double downlinkKbps;

    /**
     * Starts as an empty map; getExtras returns this same mutable object.
     */
    public Map<String, Object> extras = new HashMap<>();

    public OutputNetStatusData(int source) {
        super(source);
    }

    public OutputNetStatusData(int source, NetMonitorStatus status) {
        super(source, status);
    }

    public double getShortLinkResponse() {
        return shortLinkResponse;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public double getShortLinkLatency() {
        return shortLinkLatency;
    }

    public double getDownlinkKbps() {
        return downlinkKbps;
    }

    public double getUplinkKbps() {
        return uplinkKbps;
    }
}
