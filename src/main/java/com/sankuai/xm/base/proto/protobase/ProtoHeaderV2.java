package com.sankuai.xm.base.proto.protobase;

/**
 * The head of a long-connection packet as read off the wire: its whole length and its uri. The
 * codec carries no sequence id, so seqId stays 0.
 */
public class ProtoHeaderV2 {
    public int size;
    public int uri;
    public int seqId;
}
