/*
 * Send bean for command 107 that carries a message id, a biz id, a topic name and a set of integer
 * offsets. Its send callbacks write debug logs with the request and message ids. On success it
 * also passes PikeMetricsType.UpLinkMessage, the biz id and size() to PikeMonitorUtils.c, then
 * passes that result to PikeMonitorUtils.b. Monitoring uses the name "pike_rrpc_reply_new".
 */
package com.dianping.sdk.pike.packet;

import androidx.annotation.Keep;

import com.dianping.sdk.pike.PikeLogger;
import com.dianping.sdk.pike.metrics.PikeMetricsType;
import com.dianping.sdk.pike.util.PikeMonitorUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

@Keep
public class RrpcMessageUpSendNewBean extends BaseSendBean {

    @Expose
    @SerializedName("m")
    public String messageId;

    @Expose
    @SerializedName("b")
    public String bizId;

    @Expose
    @SerializedName("t")
    public String topicName;

    /**
     * Declared as a Set, so duplicate offsets collapse into one entry; Gson writes the set as a
     * JSON array under "s".
     */
    @Expose
    @SerializedName("s")
    public Set<Integer> offset;

    @Override
    public int command() {
        return 107;
    }

    @Override
    public void onSendFailed(int errCode, long exception) {
        PikeLogger.d("SendBean", String.format("send rrpc new reply message failed, requestId: %s, messageId: %s, errCode %s.", requestId, messageId, errCode));
    }

    @Override
    public void onSendSuccess(long writeFutureCost) {
        PikeLogger.d("SendBean", String.format("send rrpc new reply message success, requestId: %s, messageId: %s.", requestId, messageId));
        PikeMonitorUtils.b(PikeMonitorUtils.c(PikeMetricsType.UpLinkMessage, bizId, size()));
    }

    @Override
    public String monitorCommand() {
        return "pike_rrpc_reply_new";
    }
}
