package com.dianping.sdk.pike.handler;

import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.utils.StringUtils;
import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.packet.Packet;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

/**
 * Reads a reply as its bean type and ends the session with it: a reply whose status is ok goes to
 * the session's callback, anything else (and a send error) fails it with the handler's error code.
 * An empty operation name and -65 mean the name and code are taken from each session.
 */
public class CommonHandler<R extends BaseReplyBean> extends BaseHandler {

    private static final String TAG = "CommonHandler";

    protected final RawClient rawClient;
    protected final Class<R> replyBeanClazz;
    protected final String operationName;
    protected final int errorCode;

    public CommonHandler(RawClient rawClient, Class<R> replyBeanClazz, String operationName, int errorCode) {
        this.rawClient = rawClient;
        this.replyBeanClazz = replyBeanClazz;
        this.operationName = operationName;
        this.errorCode = errorCode;
    }

    protected R parseReplyBean(Packet packet) {
        return RawClient.parse(packet, replyBeanClazz);
    }

    protected R parseMessageBean(Packet packet) {
        return RawClient.parse(packet, replyBeanClazz);
    }

    @Override
    public void handlePacket(PikeSession session, Packet packet) {
        R replyBean = parseReplyBean(packet);
        String name = StringUtils.isEmpty(operationName) ? getOperationName(session) : operationName;
        if (replyBean != null && replyBean.isStatusOk()) {
            onReply(session, replyBean, name + " success.");
        } else {
            onReplyFail(session, errorCode == -65 ? getErrorCode(session) : errorCode,
                    name + " failed, reason: server status err.");
        }
    }

    @Override
    public void onSendError(PikeSession session, SendException exception) {
        String name = StringUtils.isEmpty(operationName) ? getOperationName(session) : operationName;
        onReplyFail(session, errorCode == -65 ? getErrorCode(session) : errorCode,
                name + " failed, reason: " + exception.getMessage());
    }

    protected int getErrorCode(PikeSession session) {
        return beginOrEndCode(session);
    }

    protected String getOperationName(PikeSession session) {
        return beginOrEndLabel(session);
    }

    protected int beginOrEndCode(PikeSession session) {
        return errorCode;
    }

    protected String beginOrEndLabel(PikeSession session) {
        return operationName;
    }

    @SuppressWarnings("unchecked")
    protected void onReply(PikeSession session, R replyBean, String opName) {
        PikeLogger.d(TAG, opName);
        replyBean.onFinish();
        if (session != null && session.callback != null) {
            ((RawClient.ReplyCallback<R>) session.callback).onReply(replyBean);
        }
        if (handlerBlockDelegate != null) {
            handlerBlockDelegate.onSuccess(replyBean);
        }
    }

    protected void onReplyFail(PikeSession session, int code, String message) {
        PikeLogger.d(TAG, message);
        if (session != null && session.callback != null) {
            session.callback.onFailed(code, message);
        }
        if (handlerBlockDelegate != null) {
            handlerBlockDelegate.onFail(code);
        }
    }

    /**
     * Hands a message the server pushed to the connection, which passes it to its business's receiver.
     */
    protected void notifyListener(R replyBean) {
        rawClient.notifyMessage(replyBean);
    }
}
