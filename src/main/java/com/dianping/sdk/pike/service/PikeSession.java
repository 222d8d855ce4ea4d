package com.dianping.sdk.pike.service;

import com.dianping.sdk.pike.handler.BaseHandler;
import com.dianping.sdk.pike.packet.BaseSendBean;

/**
 * One request on the connection: its bean, the handler its reply or send error goes to, the
 * callback told the result, and its retries so far (a retry handler stops at maxRetryCount).
 */
public class PikeSession {
    public final BaseSendBean sendBean;
    public final BaseHandler handler;
    public final RawClient.ReplyCallback<?> callback;
    public final long timeoutMs;
    public int retryCount;
    public int maxRetryCount;

    public PikeSession(BaseSendBean sendBean, BaseHandler handler, long timeoutMs, int maxRetryCount,
                       RawClient.ReplyCallback<?> callback) {
        this.sendBean = sendBean;
        this.handler = handler;
        this.timeoutMs = timeoutMs;
        this.maxRetryCount = maxRetryCount;
        this.callback = callback;
    }
}
