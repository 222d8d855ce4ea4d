/*
 * Immutable record of one ping run: packet counts, loss rate, round-trip statistics, TTL, target
 * address, start time, cost time and a status code. The fields are final and set only by the
 * constructor. The nested builder collects values one at a time and passes them to the constructor
 * in its fixed order. The SerializedName annotations give Gson's JSON keys, and toString reuses
 * them as labels.
 */
package com.sankuai.erp.peripheral.monitor.bean;

import com.google.gson.annotations.SerializedName;

public class NetworkState {
    /**
     * Gson reads and writes this field under "loss_rate", and each annotation below does the same
     * for its own field.
     */
    @SerializedName("loss_rate")
    private final float lossRate;
    @SerializedName("receive")
    private final int receive;
    @SerializedName("transmitted")
    private final int transmitted;
    @SerializedName("rtt_avg")
    private final float rttAvg;
    @SerializedName("rtt_max")
    private final float rttMax;
    @SerializedName("rtt_min")
    private final float rttMin;
    @SerializedName("rtt_std_dev")
    private final float rttStdDev;
    @SerializedName("ttl")
    private final int ttl;
    @SerializedName("address")
    private final String address;
    @SerializedName("start_time")
    private final long startTime;
    @SerializedName("cost_time")
    private final long costTime;
    @SerializedName("ping_status")
    private final int pingStatus;

    /**
     * The arguments are positional and several share a type, e.g. four floats in a row for rttAvg,
     * rttMax, rttMin and rttStdDev. Swapping two of them compiles without error, which the
     * builder's named setters avoid.
     */
    public NetworkState(float lossRate, int receive, int transmitted, float rttAvg, float rttMax, float rttMin,
                        float rttStdDev, int ttl, String address, long startTime, long costTime, int pingStatus) {
        this.lossRate = lossRate;
        this.receive = receive;
        this.transmitted = transmitted;
        this.rttAvg = rttAvg;
        this.rttMax = rttMax;
        this.rttMin = rttMin;
        this.rttStdDev = rttStdDev;
        this.ttl = ttl;
        this.address = address;
        this.startTime = startTime;
        this.costTime = costTime;
        this.pingStatus = pingStatus;
    }

    public String getAddress() {
        return address;
    }

    public long getCostTime() {
        return costTime;
    }

    public float getLossRate() {
        return lossRate;
    }

    public int getPingStatus() {
        return pingStatus;
    }

    public int getReceive() {
        return receive;
    }

    public float getRttAvg() {
        return rttAvg;
    }

    public float getRttMax() {
        return rttMax;
    }

    public float getRttMin() {
        return rttMin;
    }

    public float getRttStdDev() {
        return rttStdDev;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTransmitted() {
        return transmitted;
    }

    public int getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        // Floats print in Java's default form, so a loss rate of 0.25f appears as
        // "loss_rate=0.25". The address is wrapped in single quotes.
        return "NetworkState{" +
                "loss_rate=" + lossRate +
                ", receive=" + receive +
                ", transmitted=" + transmitted +
                ", rtt_avg=" + rttAvg +
                ", rtt_max=" + rttMax +
                ", rtt_min=" + rttMin +
                ", rtt_std_dev=" + rttStdDev +
                ", ttl=" + ttl +
                ", address='" + address + '\'' +
                ", start_time=" + startTime +
                ", cost_time=" + costTime +
                ", ping_status=" + pingStatus +
                '}';
    }

    /**
     * Numeric fields that are never set stay 0, and address stays null. A builder can be reused,
     * because build copies its current values into a new object. Loss rate is not computed from
     * the counts: setTransmitted(4).setReceive(3).build() still has lossRate 0 unless setLossRate
     * is called.
     */
    public static final class NetworkStateBuilder {
        private float lossRate;
        private int receive;
        private int transmitted;
        private float rttAvg;
        private float rttMax;
        private float rttMin;
        private float rttStdDev;
        private int ttl;
        private String address;
        private long startTime;
        private long costTime;
        private int pingStatus;

        private NetworkStateBuilder() {
        }

        public static NetworkStateBuilder newBuilder() {
            return new NetworkStateBuilder();
        }

        public NetworkState build() {
            return new NetworkState(lossRate, receive, transmitted, rttAvg, rttMax, rttMin, rttStdDev, ttl,
                    address, startTime, costTime, pingStatus);
        }

        public NetworkStateBuilder setAddress(String address) {
            this.address = address;
            return this;
        }

        public NetworkStateBuilder setCostTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public NetworkStateBuilder setLossRate(float lossRate) {
            this.lossRate = lossRate;
            return this;
        }

        public NetworkStateBuilder setPingStatus(int pingStatus) {
            this.pingStatus = pingStatus;
            return this;
        }

        public NetworkStateBuilder setReceive(int receive) {
            this.receive = receive;
            return this;
        }

        public NetworkStateBuilder setRttAvg(float rttAvg) {
            this.rttAvg = rttAvg;
            return this;
        }

        public NetworkStateBuilder setRttMax(float rttMax) {
            this.rttMax = rttMax;
            return this;
        }

        public NetworkStateBuilder setRttMin(float rttMin) {
            this.rttMin = rttMin;
            return this;
        }

        public NetworkStateBuilder setRttStdDev(float rttStdDev) {
            this.rttStdDev = rttStdDev;
            return this;
        }

        public NetworkStateBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public NetworkStateBuilder setTransmitted(int transmitted) {
            this.transmitted = transmitted;
            return this;
        }

        public NetworkStateBuilder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }
    }
}
