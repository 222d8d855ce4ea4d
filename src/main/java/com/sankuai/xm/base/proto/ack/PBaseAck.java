package com.sankuai.xm.base.proto.ack;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

/**
 * An acknowledgement packet in three sections (header, body, tail), each written as a byte array
 * in the order the subclass pushes them and read back in that order.
 */
public abstract class PBaseAck extends ProtoPacketV2 {
    public byte[] header;
    public byte[] body;
    public byte[] tail;

    protected void pushHeader(byte[] header) {
        pushBytes(header);
    }

    protected void pushBody(byte[] body) {
        pushBytes(body);
    }

    protected void pushTail(byte[] tail) {
        pushBytes(tail);
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        header = popBytes();
        body = popBytes();
        tail = popBytes();
    }
}
