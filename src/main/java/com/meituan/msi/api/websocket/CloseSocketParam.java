/*
 * Carries the status code and reason given when a socket connection is closed.
 */
package com.meituan.msi.api.websocket;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class CloseSocketParam {

    /**
     * 一个数字值表示关闭连接的状态号，表示连接被关闭的原因。如果这个参数没有被指定，默认的取值是1000 （表示正常连接关闭）
     */
    public int code = 1000;
    /**
     * 一个可读的字符串，表示连接被关闭的原因
     */
    public String reason;

    CloseSocketParam() {}
}
