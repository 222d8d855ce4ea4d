/*
 * Send bean for command 13 that carries a message id, a biz id and a status, which the STATUS_
 * constants give as -1, 0, 1 or 2; monitoring uses the name "pike_ack_send".
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageDownSendBean extends BaseSendBean {
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_INIT = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_REJECTED = 2;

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
        return 13;
    }

    @Override
    public String monitorCommand() {
        return "pike_ack_send";
    }
}
