package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to begin (0) or end (1) the sync of a business's messages; its answer is SyncReplyBean (36).
 */
public class SyncSendBean extends BaseSendBean {

    @Expose
    @SerializedName("a")
    public int opType;

    @Override
    public int command() {
        return 35;
    }
}
