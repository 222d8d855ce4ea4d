/*
 * Retry handler for alias requests that keeps CommonRetryHandler's send-error retry and sets only
 * the error code and operation name, based on the session's send bean. A type of 0 gives -10 and
 * "add alias"; any other type gives -12 and "remove alias".
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.AddAliasReplyBean;
import com.dianping.sdk.pike.packet.AddAliasSendBean;
import com.dianping.sdk.pike.service.PikeSession;
import com.dianping.sdk.pike.service.RawClient;

public class AddAliasHandler extends CommonRetryHandler<AddAliasReplyBean> {
    public AddAliasHandler(RawClient rawClient, RetryDelegate retryDelegate) {
        super(rawClient, AddAliasReplyBean.class, retryDelegate);
    }

    @Override
    protected int getErrorCode(PikeSession session) {
        // instanceof is false for a null send bean, so such sessions fall through to the parent's
        // values.
        if (session.sendBean instanceof AddAliasSendBean) {
            return ((AddAliasSendBean) session.sendBean).type == 0 ? -10 : -12;
        }
        return super.getErrorCode(session);
    }

    @Override
    protected String getOperationName(PikeSession session) {
        if (session.sendBean instanceof AddAliasSendBean) {
            return ((AddAliasSendBean) session.sendBean).type == 0 ? "add alias" : "remove alias";
        }
        return super.getOperationName(session);
    }
}
