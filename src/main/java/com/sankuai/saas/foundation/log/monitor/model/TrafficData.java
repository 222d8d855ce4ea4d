/*
 * Mutable value holder pairing a long time with a float traffic usage figure.
 */
package com.sankuai.saas.foundation.log.monitor.model;

public class TrafficData {
    public long time;
    public float trafficUsage;

    public TrafficData() {
    }

    public TrafficData(long time, float trafficUsage) {
        this.time = time;
        this.trafficUsage = trafficUsage;
    }
}
