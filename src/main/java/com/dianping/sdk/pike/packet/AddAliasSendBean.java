package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to add an alias (type 0) or remove one (any other type); its answer is AddAliasReplyBean (8).
 */
public class AddAliasSendBean extends BaseSendBean {

    @Expose
    @SerializedName("a")
    public int type;

    @Override
    public int command() {
        return 7;
    }
}
