/*
 * Reply bean for command 26 that carries a user id under JSON key "u" and a status under "s";
 * isStatusOk is true only when the status equals STATUS_SUCCESS.
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginUserIdReplyBean extends BaseReplyBean {

    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    @Expose
    @SerializedName("s")
    public int status;

    @Expose
    @SerializedName("u")
    public String userId;

    @Override
    public int command() {
        return 26;
    }

    @Override
    public boolean isStatusOk() {
        return status == STATUS_SUCCESS;
    }
}
