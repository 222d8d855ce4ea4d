package com.dianping.sdk.pike.packet;

/**
 * The last offset acked on a topic.
 */
public class TopicNetworkStatusBean {
    public String topicName;
    public int offset;
}
