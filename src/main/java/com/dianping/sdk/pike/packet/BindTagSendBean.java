package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to bind a tag (type 1) or unbind one (any other type); its answer is BindTagReplyBean (12).
 */
public class BindTagSendBean extends BaseSendBean {

    @Expose
    @SerializedName("a")
    public int type;

    @Override
    public int command() {
        return 11;
    }
}
