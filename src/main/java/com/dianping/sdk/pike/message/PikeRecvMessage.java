/*
 * Plain holder for one received message: payload bytes, channel, sender, timestamp, group and tag
 * set. Unlike the parent's fields, none of these are marked @Expose.
 */
package com.dianping.sdk.pike.message;

import java.util.HashSet;

/**
 * 消息接收对象
 */
public class PikeRecvMessage extends PikeMessage {

    private byte[] payload;

    private String channel;

    private String sender;

    private long timestamp;

    //所属的分组
    private String group;

    //所有tag
    private HashSet<String> tags;

    public byte[] getPayload() {
        return payload;
    }

    public String getChannel() {
        return channel;
    }

    public String getSender() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Returns the stored set itself, so changes made by the caller show up in this message.
     */
    public HashSet<String> getTags() {
        return tags;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setTags(HashSet<String> tags) {
        this.tags = tags;
    }
}
