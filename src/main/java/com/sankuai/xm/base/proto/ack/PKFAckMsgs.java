/*
 * Ack packet type serialized through PBaseAck using its header, body and tail fields.
 */
package com.sankuai.xm.base.proto.ack;

public class PKFAckMsgs extends PBaseAck {
    @Override
    public byte[] marshall() {
        // 先写入确认字段，再由父类序列化
        pushHeader(header);
        pushBody(body);
        pushTail(tail);
        return super.marshall();
    }
}
