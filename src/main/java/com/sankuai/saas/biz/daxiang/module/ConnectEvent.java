/*
 * Mutable record of one connection change: status, time, reconnect flag, code, message, host,
 * port.
 */
package com.sankuai.saas.biz.daxiang.module;

import com.sankuai.xm.im.connection.ConnectStatus;

public class ConnectEvent {
    public long timestamp;
    public boolean reconnecting;
    public ConnectStatus status;
    public int code;
    public String message;
    public String host;
    public String port;
}
