/*
 * Pairs each connection state with an int code: 1 for connected and 0 for not connected.
 */
package com.sankuai.erp.core.bean;

/**
 * 诊断时设备的连接状态
 */
public enum ConnectStatus {
    CONNECT(1),
    NO_CONNECT(0);

    private final int status;

    ConnectStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
