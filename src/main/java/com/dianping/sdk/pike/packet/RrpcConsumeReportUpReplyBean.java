/*
 * Reply bean for command 46 that holds only a status under key "s"; isStatusOk is true only when
 * the status is 1, so any other value, including the default 0, means failure.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RrpcConsumeReportUpReplyBean extends BaseReplyBean {
    @Expose
    @SerializedName("s")
    public int status;

    @Override
    public int command() {
        return 46;
    }

    @Override
    public boolean isStatusOk() {
        return status == 1;
    }
}
