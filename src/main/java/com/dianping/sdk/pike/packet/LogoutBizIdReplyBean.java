/*
 * Reply bean for command 24 that carries a biz id under JSON key "b" and a status under "s";
 * isStatusOk is true only for STATUS_SUCCESS, so STATUS_FAILED or any other value counts as
 * failure.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutBizIdReplyBean extends BaseReplyBean {
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    @Expose
    @SerializedName("s")
    public int status;

    @Expose
    @SerializedName("b")
    public String bizId;

    @Override
    public int command() {
        return 24;
    }

    @Override
    public boolean isStatusOk() {
        return status == STATUS_SUCCESS;
    }
}
