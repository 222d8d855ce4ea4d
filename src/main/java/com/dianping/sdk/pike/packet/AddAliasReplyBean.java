/*
 * Reply to command 8, carrying a status, a body and the list of aliases under key "al".
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * {"al":[],"c":8,"b":"","s":1}
 */
public class AddAliasReplyBean extends BaseReplyBean {
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 0;

    @Override
    public int command() {
        return 8;
    }

    @Expose
    @SerializedName("s")
    public int status;

    @Expose
    @SerializedName("b")
    public String body;

    @Expose
    @SerializedName("al")
    public Collection<String> aliases;

    @Override
    public boolean isStatusOk() {
        // A reply without an "s" key leaves status at 0 and so reads as failed.
        return status == STATUS_SUCCESS;
    }
}
