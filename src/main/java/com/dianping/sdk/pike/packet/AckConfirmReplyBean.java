/*
 * Reply to command 44, confirming an ack, as in the sample JSON above. Gson maps the short keys m,
 * b and s onto the message, body and status fields.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * {"c":44,"b":"任务1","m":"","s":1}
 */
public class AckConfirmReplyBean extends BaseReplyBean {
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_RETRY = 2;
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_UNKNOWN = -1;

    @Override
    public int command() {
        return 44;
    }

    @Expose
    @SerializedName("m")
    public String message;

    @Expose
    @SerializedName("b")
    public String body;

    @Expose
    @SerializedName("s")
    public int status;

    @Override
    public boolean isStatusOk() {
        // Only status 1 counts as success; retry, failed, unknown or a missing key (which leaves
        // the default 0) all count as not ok.
        return status == STATUS_SUCCESS;
    }
}
