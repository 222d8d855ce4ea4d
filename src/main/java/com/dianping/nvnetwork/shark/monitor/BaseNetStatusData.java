/*
 * Base for one raw network-quality sample, holding the source that produced it, an optional
 * status, and the network type and time captured when it is built. Both constructors call
 * initEnvironment, so every instance carries a timestamp and network type from the moment it is
 * created.
 */
package com.dianping.nvnetwork.shark.monitor;

import com.dianping.nvnetwork.shark.monitor.util.NetMonitorUtil;

/**
 * 原始网络质量数据
 */
public abstract class BaseNetStatusData {

    /**
     * The flag values are distinct single bits (1, 2, 4, 8), so they can be OR-ed together into
     * one mask.
     */
    public static final int FLAG_NONE = 0x00;
    public static final int FLAG_TCP_RTT = 0x01;
    public static final int FLAG_HTTP_RTT = 0x02;
    public static final int FLAG_TTFB = 0x04;
    public static final int FLAG_THROUGHPUT = 0x08;

    public int networkType;
    public int source;
    public long timestamp;
    /**
     * Left null by the single-argument constructor until a caller sets it.
     */
    public NetMonitorStatus status;

    public BaseNetStatusData(int source){
        this.source = source;
        initEnvironment();
    }

    public BaseNetStatusData(int source, NetMonitorStatus status) {
        this.source = source;
        this.status = status;
        initEnvironment();
    }

    /**
     * Captures the time and network type at construction, so they describe when the sample was
     * taken, not when it is read.
     */
    private void initEnvironment() {
        this.timestamp = NetMonitorUtil.currentTimeMillis();
        this.networkType = NetMonitorUtil.getNetworkType();
    }

    public NetMonitorStatus getStatus() {
        return status;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
