/*
 * Event payload holding a socket error's numeric code and its message.
 */
package com.meituan.msi.api.websocket;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class OnErrorEvent {
    /**
     * 错误码
     */
    public int errCode;

    /**
     * 错误信息
     */
    public String errMsg;

    OnErrorEvent() {}
}
