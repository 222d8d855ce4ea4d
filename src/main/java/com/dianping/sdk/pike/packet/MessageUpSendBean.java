package com.dianping.sdk.pike.packet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A business's own message going up on a topic; its bytes travel as the packet's payload.
 */
public class MessageUpSendBean extends MessageBaseSendBean {

    @Expose
    @SerializedName("t")
    public String topic;

    public byte[] payload;

    @Override
    public int command() {
        return 15;
    }

    @Override
    public byte[] payload() {
        return payload;
    }

    @Override
    public String monitorCommand() {
        return "pike_message_up";
    }
}
