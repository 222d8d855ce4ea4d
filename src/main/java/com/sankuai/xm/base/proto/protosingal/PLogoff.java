package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

/**
 * Logoff of the signed-in uid; the server drops the connection's login.
 */
public class PLogoff extends ProtoPacketV2 {
    public static final int URI = 0x0103;

    public long uid;

    public PLogoff() {
        setUri(URI);
    }

    @Override
    public byte[] marshall() {
        pushLong(uid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        uid = popLong();
    }
}
