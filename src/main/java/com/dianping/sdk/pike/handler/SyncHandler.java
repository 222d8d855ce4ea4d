/*
 * Adapts the common retry handler to sync replies. When the session's outgoing bean is a
 * SyncSendBean, the code and label for that exchange come from its opType. For any other bean,
 * both values come from the parent's defaults.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.BaseSendBean;
import com.dianping.sdk.pike.packet.SyncReplyBean;
import com.dianping.sdk.pike.packet.SyncSendBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class SyncHandler extends CommonRetryHandler<SyncReplyBean> {

    @Override
    protected int beginOrEndCode(final PikeSession session) {
        BaseSendBean bean = session.sendBean;
        if (bean instanceof SyncSendBean) {
            // An opType of 0 gives -80 and any other value gives -81; beginOrEndLabel makes the
            // same split, so each code stays paired with its label.
            return ((SyncSendBean) bean).opType == 0 ? -80 : -81;
        } else {
            return super.beginOrEndCode(session);
        }
    }

    @Override
    protected String beginOrEndLabel(final PikeSession session) {
        BaseSendBean bean = session.sendBean;
        if (bean instanceof SyncSendBean) {
            return ((SyncSendBean) bean).opType == 0 ? "begin sync" : "end sync";
        } else {
            return super.beginOrEndLabel(session);
        }
    }

    public SyncHandler(RawClient client, RetryDelegate retryDelegate) {
        // Passes the reply class that matches the generic type, so the parent works with
        // SyncReplyBean.
        super(client, SyncReplyBean.class, retryDelegate);
    }
}
