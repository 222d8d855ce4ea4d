/*
 * Reply to command 12, carrying a status, a message under key "b" and the bound tags under key
 * "t".
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * {"b":"","c":12,"s":1,"t":["a","b"]}
 */
public class BindTagReplyBean extends BaseReplyBean {
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 0;

    @Override
    public int command() {
        return 12;
    }

    @Expose
    @SerializedName("s")
    public int status;

    @Expose
    @SerializedName("b")
    public String message;

    @Expose
    @SerializedName("t")
    public Collection<String> tags;

    @Override
    public boolean isStatusOk() {
        // Status 1 means success; any other value, including the default 0 when the key is
        // missing, is not ok.
        return status == STATUS_SUCCESS;
    }
}
