/*
 * Adapts an ICommonRetryHandler to CommonRetryHandler. The reply class and operation name come
 * from the target, and reply, success and failure events are passed on to it.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class ProxyCommonRetryHandler extends CommonRetryHandler {

    private final ICommonRetryHandler target;

    public ProxyCommonRetryHandler(RawClient rawClient, ICommonRetryHandler target, RetryDelegate delegate) {
        // target is dereferenced before the field is set, so a null target fails here.
        super(rawClient, target.getReplyClass(), delegate);
        this.target = target;
        // This delegate routes the parent's success and failure outcomes to the target.
        setHandlerBlockDelegate(new BaseHandler.HandlerBlockDelegate() {
            @Override
            public void onFail(int code) {
                ProxyCommonRetryHandler.this.target.onFail(code);
            }

            @Override
            public void onSuccess(BaseReplyBean baseReplyBean) {
                ProxyCommonRetryHandler.this.target.onSuccess(baseReplyBean);
            }
        });
    }

    @Override
    protected void onReply(PikeSession session, BaseReplyBean replyBean, String opName) {
        // The target sees the reply and its operation name before the parent's own reply handling
        // runs.
        target.onReply(replyBean, opName);
        super.onReply(session, replyBean, opName);
    }

    @Override
    protected String getOperationName(PikeSession session) {
        return target.getOperationName();
    }
}
