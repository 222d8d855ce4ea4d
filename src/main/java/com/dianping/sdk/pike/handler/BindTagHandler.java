/*
 * Retry handler for tag requests that keeps CommonRetryHandler's retry behaviour and derives its
 * error code and operation name from the session's send bean. Type 1 is the bind case (-20, "bind
 * tag"), and every other type is unbind (-21).
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.BindTagReplyBean;
import com.dianping.sdk.pike.packet.BindTagSendBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class BindTagHandler extends CommonRetryHandler<BindTagReplyBean> {
    public BindTagHandler(RawClient rawClient, RetryDelegate retryDelegate) {
        super(rawClient, BindTagReplyBean.class, retryDelegate);
    }

    @Override
    protected int getErrorCode(PikeSession session) {
        // Sessions without a BindTagSendBean, including a null bean, use the parent's defaults.
        if (session.sendBean instanceof BindTagSendBean) {
            return ((BindTagSendBean) session.sendBean).type == 1 ? -20 : -21;
        }
        return super.getErrorCode(session);
    }

    @Override
    protected String getOperationName(PikeSession session) {
        if (session.sendBean instanceof BindTagSendBean) {
            return ((BindTagSendBean) session.sendBean).type == 1 ? "bind tag" : "unbind tag";
        }
        return super.getOperationName(session);
    }
}
