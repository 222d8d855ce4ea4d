/*
 * Reads the server's ack of an up message from keys m, s and b; the ack counts as ok only when its
 * status is 1.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's ack of a message sent up.
 */
public class MessageUpReplyBean extends BaseReplyBean {

    public static final int STATUS_SUCCESS = 1;

    @Expose
    @SerializedName("m")
    public String messageId;

    @Expose
    @SerializedName("s")
    public int status;

    @Expose
    @SerializedName("b")
    public String bizId;

    @Override
    public int command() {
        return 16;
    }

    @Override
    public boolean isStatusOk() {
        // Any other status fails, including 0, the int default when the field is never set.
        return status == STATUS_SUCCESS;
    }
}
