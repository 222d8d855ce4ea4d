/*
 * Adds retry on send error to CommonHandler. Each send failure raises the session's retry count
 * and asks the RetryDelegate to resend. Once the count passes maxRetryCount, the parent's failure
 * handling runs.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

/**
 * <p>
 * 重试逻辑写在onSendError回调里
 */
public class CommonRetryHandler<R extends BaseReplyBean> extends CommonHandler<R> {

    protected final RetryDelegate retryDelegate;

    public CommonRetryHandler(RawClient rawClient, Class<R> clazz, RetryDelegate delegate) {
        // NetworkOrStatusFailRetryHandler treats these defaults as unset, so it looks up the
        // operation name and error code per session.
        this(rawClient, clazz, "", -65, delegate);
    }

    public CommonRetryHandler(RawClient rawClient, Class<R> clazz, String operationName, int errorCode, RetryDelegate delegate) {
        super(rawClient, clazz, operationName, errorCode);
        if (delegate == null) {
            throw new IllegalArgumentException("retryDelegate can not be null.");
        }
        retryDelegate = delegate;
    }

    @Override
    public void onSendError(PikeSession session, SendException exception) {
        // With maxRetryCount 2, the first two errors retry, at counts 1 and 2, and the third fails
        // at count 3.
        session.retryCount++;
        if (session.retryCount > session.maxRetryCount) {
            super.onSendError(session, exception);
        } else if (retryDelegate != null) {
            retryDelegate.onRetry(session);
        }
    }
}
