/*
 * Caller-side callbacks wrapped by ProxyNetworkOrStatusFailRetryHandler, which asks them for the
 * error code and operation name of each send bean.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.packet.BaseReplyBean;
import com.dianping.sdk.pike.packet.BaseSendBean;

public interface INetworkOrStatusFailRetryHandler<R extends BaseReplyBean> {
    Class<R> getReplyClass();

    String getOperationName(BaseSendBean sendBean);

    int getErrorCode(BaseSendBean sendBean);

    void onSuccess(R replyBean);

    void onFail(int errorCode);

    int getRetryLimit();
}
