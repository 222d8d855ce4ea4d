/*
 * Reply bean for command 10 whose only payload is a status under JSON key "s", which counts as ok
 * only when it equals STATUS_SUCCESS.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutUserIdReplyBean extends BaseReplyBean {
    public static final int STATUS_SUCCESS = 1;

    @Expose
    @SerializedName("s")
    public int status;

    @Override
    public int command() {
        return 10;
    }

    @Override
    public boolean isStatusOk() {
        return status == STATUS_SUCCESS;
    }
}
