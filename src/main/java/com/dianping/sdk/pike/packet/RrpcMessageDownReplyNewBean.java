package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message the server pushes on a synced topic, with the offset the client acks it by.
 */
public class RrpcMessageDownReplyNewBean extends RrpcMessageDownReplyBean {

    @Expose
    @SerializedName("tp")
    public String topicName;

    @Expose
    @SerializedName("ao")
    public int ackOffset;

    /**
     * The topic's messages pushed with this reply, each under its key.
     */
    @Expose
    @SerializedName("ml")
    public java.util.List<PikeMessageDownReplyTopicMessage> messageList;

    @Override
    public int command() {
        return 104;
    }
}
