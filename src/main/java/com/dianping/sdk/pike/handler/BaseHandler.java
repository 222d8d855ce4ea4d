package com.dianping.sdk.pike.handler;

import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikeSession;

/**
 * A link of the connection's handler chain: it takes the packet that answers a session (or, with
 * no session, a packet the server pushed) and the session's send errors; a block delegate hears
 * each session's final success or failure.
 */
public abstract class BaseHandler {

    public interface HandlerBlockDelegate {
        void onFail(int code);

        void onSuccess(BaseReplyBean baseReplyBean);
    }

    protected HandlerBlockDelegate handlerBlockDelegate;

    public void setHandlerBlockDelegate(HandlerBlockDelegate delegate) {
        handlerBlockDelegate = delegate;
    }

    public abstract void handlePacket(PikeSession session, Packet packet);

    public abstract void onSendError(PikeSession session, SendException exception);
}
