/*
 * Adapts an INetworkOrStatusFailRetryHandler to NetworkOrStatusFailRetryHandler. Success and
 * failure go to the target, and the target is asked for the error code and operation name of each
 * send bean.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class ProxyNetworkOrStatusFailRetryHandler extends NetworkOrStatusFailRetryHandler {

    private final INetworkOrStatusFailRetryHandler target;

    public ProxyNetworkOrStatusFailRetryHandler(RawClient rawClient, INetworkOrStatusFailRetryHandler target, RetryDelegate delegate) {
        // Passing an empty name and -65 makes handlePacket call the overrides below instead of
        // using fixed values.
        super(rawClient, target.getReplyClass(), "", -65, delegate);
        this.target = target;
        setHandlerBlockDelegate(new BaseHandler.HandlerBlockDelegate() {
            @Override
            public void onFail(int code) {
                ProxyNetworkOrStatusFailRetryHandler.this.target.onFail(code);
            }

            @Override
            public void onSuccess(BaseReplyBean baseReplyBean) {
                ProxyNetworkOrStatusFailRetryHandler.this.target.onSuccess(baseReplyBean);
            }
        });
    }

    @Override
    protected int getErrorCode(PikeSession session) {
        // Both lookups read session.sendBean, so they need a non-null session.
        return target.getErrorCode(session.sendBean);
    }

    @Override
    protected String getOperationName(PikeSession session) {
        return target.getOperationName(session.sendBean);
    }
}
