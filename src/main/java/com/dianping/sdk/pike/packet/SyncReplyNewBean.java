package com.dianping.sdk.pike.packet;

/**
 * The server's answer to a SyncSendNewBean: its status and, per topic, how many messages the
 * client has not had.
 */
public class SyncReplyNewBean extends SyncReplyBean {

    /**
     * The topic the reply is for, and what to do with its ack: 0 keep the offset, 1 drop the topic.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("tp")
    public String topicName;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("op")
    public int opType;

    @Override
    public int command() {
        return 102;
    }
}
