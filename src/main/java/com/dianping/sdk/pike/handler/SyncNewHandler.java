/*
 * Same pattern as SyncHandler, but for the newer sync beans. A SyncSendNewBean gets a begin or end
 * code and label chosen by its opType. Any other bean falls back to the parent's defaults.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.BaseSendBean;
import com.dianping.sdk.pike.packet.SyncReplyNewBean;
import com.dianping.sdk.pike.packet.SyncSendNewBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class SyncNewHandler extends CommonRetryHandler<SyncReplyNewBean> {

    @Override
    protected int beginOrEndCode(final PikeSession session) {
        BaseSendBean bean = session.sendBean;
        if (bean instanceof SyncSendNewBean) {
            // This uses the same -80/-81 split on opType 0 as the older sync handler, so only the
            // labels tell the two handlers apart.
            return ((SyncSendNewBean) bean).opType == 0 ? -80 : -81;
        } else {
            return super.beginOrEndCode(session);
        }
    }

    @Override
    protected String beginOrEndLabel(final PikeSession session) {
        BaseSendBean bean = session.sendBean;
        if (bean instanceof SyncSendNewBean) {
            return ((SyncSendNewBean) bean).opType == 0 ? "begin sync new" : "end sync new";
        } else {
            return super.beginOrEndLabel(session);
        }
    }

    public SyncNewHandler(RawClient client, RetryDelegate retryDelegate) {
        // Tells the parent to expect SyncReplyNewBean replies.
        super(client, SyncReplyNewBean.class, retryDelegate);
    }
}
