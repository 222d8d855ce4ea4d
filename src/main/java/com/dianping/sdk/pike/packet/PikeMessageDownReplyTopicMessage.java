package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a topic pushed with a message-down reply: its key, content and offset.
 */
public class PikeMessageDownReplyTopicMessage {
    @Expose
    @SerializedName("k")
    public String keyName;
    @Expose
    @SerializedName("c")
    public byte[] content;
    @Expose
    @SerializedName("o")
    public int offset;
}
