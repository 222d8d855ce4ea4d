/*
 * Caller-side callbacks wrapped by ProxyCommonRetryHandler: they supply the reply class and
 * operation name and receive the outcomes.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.BaseReplyBean;

public interface ICommonRetryHandler<R extends BaseReplyBean> {
    Class<R> getReplyClass();

    String getOperationName();

    void onSuccess(R replyBean);

    void onFail(int errorCode);

    void onReply(R replyBean, String operationName);
}
