package com.sankuai.xm.base.proto.im;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

/**
 * One chat message on the long connection, in either direction: the client sends it, and the
 * server delivers it to the receiver with the same layout and the server's msgId and time.
 */
public class PIMSendMsg extends ProtoPacketV2 {
    public static final int URI = 0x0201;

    public String msgUuid;
    public long msgId;
    public long fromUid;
    public long toUid;
    public int category;
    public short channel;
    public short fromAppId;
    public short toAppId;
    public int msgType;
    public long cts;
    public long sts;
    public String fromName;
    public byte[] content;
    /** The sender's JSON extension that the message carries beside its content. */
    public String extension;
    /** The sender asks for a read receipt of the message. */
    public boolean receipt;

    public PIMSendMsg() {
        setUri(URI);
    }

    @Override
    public byte[] marshall() {
        pushString(msgUuid);
        pushLong(msgId);
        pushLong(fromUid);
        pushLong(toUid);
        pushInt(category);
        pushShort(channel);
        pushShort(fromAppId);
        pushShort(toAppId);
        pushInt(msgType);
        pushLong(cts);
        pushLong(sts);
        pushString(fromName);
        pushBytes(content);
        pushString(extension);
        pushByte((byte) (receipt ? 1 : 0));
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        msgUuid = popString();
        msgId = popLong();
        fromUid = popLong();
        toUid = popLong();
        category = popInt();
        channel = popShort();
        fromAppId = popShort();
        toAppId = popShort();
        msgType = popInt();
        cts = popLong();
        sts = popLong();
        fromName = popString();
        content = popBytes();
        extension = popString();
        receipt = popByte() == 1;
    }
}
