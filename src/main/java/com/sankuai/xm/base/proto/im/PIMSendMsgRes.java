package com.sankuai.xm.base.proto.im;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

/**
 * The server's answer to a sent message: resCode 0 with the msgId and server time it gave the
 * message, or an error code.
 */
public class PIMSendMsgRes extends ProtoPacketV2 {
    public static final int URI = 0x0202;

    public int resCode;
    public String msgUuid;
    public long msgId;
    public long sts;

    public PIMSendMsgRes() {
        setUri(URI);
    }

    @Override
    public byte[] marshall() {
        pushInt(resCode);
        pushString(msgUuid);
        pushLong(msgId);
        pushLong(sts);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        resCode = popInt();
        msgUuid = popString();
        msgId = popLong();
        sts = popLong();
    }
}
