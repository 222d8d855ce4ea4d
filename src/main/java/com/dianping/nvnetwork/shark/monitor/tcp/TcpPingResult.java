/*
 * Holds the outcome of one TcpPing. A new instance reads as unreachable with no error and zero
 * cost, which is what TcpPing returns for an empty host. Otherwise costTime is the connect time in
 * milliseconds, set only when reachable.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

public class TcpPingResult {

    private boolean reachable = false;
    private String error = null;
    private long costTime = 0;

    public long getCostTime() {
        return costTime;
    }

    public String getError() {
        return error;
    }

    public boolean isReachable() {
        return reachable;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    @Override
    public String toString() {
        return "TcpPingResult{" +
                "isReachable=" + reachable +
                ", error='" + error + '\'' +
                ", costTime=" + costTime +
                '}';
    }
}
