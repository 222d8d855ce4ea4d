/*
 * Extends send-error retry to server replies. A reply whose status is not OK but which asks for a
 * retry is resent through the RetryDelegate. That retry draws on the same session retryCount
 * budget as send errors.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

/**
 * 响应status和网络失败都需要重试
 */
public class NetworkOrStatusFailRetryHandler<R extends BaseReplyBean> extends CommonRetryHandler<R> {
    public NetworkOrStatusFailRetryHandler(RawClient rawClient, Class<R> replyBeanClazz, RetryDelegate delegate) {
        super(rawClient, replyBeanClazz, delegate);
    }

    public NetworkOrStatusFailRetryHandler(RawClient rawClient, Class<R> replyBeanClazz, String operationName, int errorCode, RetryDelegate delegate) {
        super(rawClient, replyBeanClazz, operationName, errorCode, delegate);
    }

    @Override
    public void handlePacket(PikeSession session, Packet packet) {
        R replyBean = parseReplyBean(packet);

        // An empty name or an errorCode of -65 falls back to the per-session lookups, which
        // subclasses override.
        String operationName = StringUtils.isEmpty(this.operationName) ? getOperationName(session) : this.operationName;
        int errorCodeTemp = errorCode == -65 ? getErrorCode(session) : errorCode;

        // Because the failure test short-circuits, retryCount rises only when the bean, its retry
        // flag and the session all allow a retry. With maxRetryCount 1, a send error retries at
        // count 1, and a later retryable status reply fails at count 2.
        if (replyBean != null && replyBean.isStatusOk()) {
            onReply(session, replyBean, operationName + " success.");
        } else if (replyBean == null || !replyBean.isNeedRetry() ||
                session == null || ++session.retryCount > session.maxRetryCount || retryDelegate == null) {
            onReplyFail(session, errorCodeTemp, operationName + " failed, reason: server status err.");
        } else {
            retryDelegate.onRetry(session);
        }
    }
}
