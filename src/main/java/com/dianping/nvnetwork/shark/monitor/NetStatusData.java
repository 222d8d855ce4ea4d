/*
 * Carries one status code with request statistics, and apart from STATUS_NONE the status constants
 * are distinct single bits (1, 2, 4, 8), so they can be combined and tested with masks.
 */
package com.dianping.nvnetwork.shark.monitor;

/**
 * status 枚举见上
 */
class NetStatusData {
    static final int STATUS_NONE = 0;
    static final int STATUS_ONE = 1;
    static final int STATUS_TWO = 1<<1;
    static final int STATUS_FOUR = 1<<2;
    static final int STATUS_EIGHT = 1<<3;

    public double successRate;

    public double timeoutRate;

    public double averageCost;

    public int statusCode;

    public int sampleCount;

    public long timestamp;

    /**
     * Only statusCode is set here, and the rate, cost, count and timestamp fields stay zero until
     * assigned.
     */
    NetStatusData(int statusCode){
        this.statusCode = statusCode;
    }

    public double getSuccessRate() {
        return successRate;
    }

    public double getTimeoutRate() {
        return timeoutRate;
    }

    public double getAverageCost() {
        return averageCost;
    }

    public int getStatusCode() {
        return statusCode;
    }


}
