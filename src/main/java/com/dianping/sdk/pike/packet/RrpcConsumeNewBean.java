package com.dianping.sdk.pike.packet;

import java.util.Set;

/**
 * The offsets of a business's topic that the client consumed, kept until they are acked.
 */
public class RrpcConsumeNewBean {
    public String bizId;
    public String topicName;
    public Set<Integer> offsetList;
}
