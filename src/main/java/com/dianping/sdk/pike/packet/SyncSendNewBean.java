/*
 * Send bean for command 101 that carries a biz id, a topic name, an offset, and an opType of
 * OP_TYPE_BEGIN_SYNC or OP_TYPE_END_SYNC. opType selects both the monitor name and the word
 * "begin" or "end" in the send logs. The success and failure callbacks each run the superclass
 * handler first and then log the request id, biz id and offset.
 */
package com.dianping.sdk.pike.packet;

import androidx.annotation.Keep;

import com.dianping.sdk.pike.PikeLogger;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class SyncSendNewBean extends BaseSendBean {

    @Expose
    @SerializedName("b")
    public String bizId;

    @Expose
    @SerializedName("t")
    public String topicName;

    @Expose
    @SerializedName("o")
    public int offset;

    @Expose
    @SerializedName("a")
    public int opType;

    public boolean isKVTopic;

    public static final int OP_TYPE_BEGIN_SYNC = 0;
    public static final int OP_TYPE_END_SYNC = 1;

    @Override
    public int command() {
        return 101;
    }

    @Override
    public String monitorCommand() {
        if (opType == OP_TYPE_BEGIN_SYNC) {
            return "pike_begin_sync_new";
        } else if (opType == OP_TYPE_END_SYNC) {
            return "pike_end_sync_new";
        }
        return super.monitorCommand();
    }

    @Override
    public void onSendFailed(int errCode, long exception) {
        super.onSendFailed(errCode, exception);
        PikeLogger.d("SendBean", String.format("%s sync new failed, requestId: %s, bizId: %s, errCode: %s，offset:%s..", opType(), requestId, bizId, errCode, offset + ""));
    }

    @Override
    public void onSendSuccess(long writeFutureCost) {
        super.onSendSuccess(writeFutureCost);
        PikeLogger.d("SendBean", String.format("%s sync new success, requestId: %s, bizId: %s，offset:%s.", opType(), requestId, bizId, offset + ""));
    }

    private String opType() {
        // Any value other than OP_TYPE_BEGIN_SYNC reads as "end", so opType 2 logs "end" even
        // though monitorCommand falls back to the base name.
        return opType == OP_TYPE_BEGIN_SYNC ? "begin" : "end";
    }
}
