/*
 * Network quality levels with integer codes; the codes do not follow the severity order used by
 * NetDataCalculator's ranking.
 */
package com.dianping.nvnetwork.shark.monitor;

public enum NetMonitorStatus {
    // 无网
    OFFLINE(0),
    // 差
    BAD(1),
    GOOD(2),
    MODERATE(3),

    UNKNOWN(-1);

    private int code;

    NetMonitorStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
