package com.dianping.sdk.pike.packet;

/**
 * One packet of the pike protocol: a bean's command, the sequence that pairs a request with its
 * reply, the bean's exposed fields as JSON and its raw payload.
 */
public class Packet {

    public final String eventTypeTag;

    public int command;

    public long sequence;

    public String data;

    public byte[] payload;

    public Packet(String eventTypeTag, BaseBean body) {
        this.eventTypeTag = eventTypeTag;
        if (body != null) {
            command = body.command();
            data = body.data();
            payload = body.payload();
        }
    }
}
