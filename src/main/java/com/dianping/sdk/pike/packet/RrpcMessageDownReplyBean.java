/*
 * Command 38 variant of MessageDownReplyBean that keeps all of its fields and its payload handling
 * and adds a timeout and a try number under keys "to" and "tn".
 */
package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RrpcMessageDownReplyBean extends MessageDownReplyBean {

    @Expose
    @SerializedName("to")
    public int timeout;

    @Expose
    @SerializedName("tn")
    public int tryNumber;

    @Override
    public int command() {
        return 38;
    }

}
