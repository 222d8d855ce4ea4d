/*
 * Event payload with a socket's close code and reason; code is boxed, so it may be null.
 */
package com.meituan.msi.api.websocket;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class OnCloseEvent {
    /**
     * 关闭状态码
     */
    public Integer code;

    /**
     * 关闭原因
     */
    public String reason;

    OnCloseEvent() {}
}
