package com.sankuai.xm.base.proto.im;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

import java.util.ArrayList;
import java.util.List;

/**
 * A read receipt of a one-to-one chat: the reader (fromUid) has read these messages of the sender
 * (toUid). The client sends it, and the server hands it on to the sender unchanged.
 */
public class PIMOppositeRead extends ProtoPacketV2 {
    public static final int URI = 0x0203;

    public long fromUid;
    public long toUid;
    public int category;
    public short channel;
    public List<Long> msgIds = new ArrayList<>();

    public PIMOppositeRead() {
        setUri(URI);
    }

    @Override
    public byte[] marshall() {
        pushLong(fromUid);
        pushLong(toUid);
        pushInt(category);
        pushShort(channel);
        pushInt(msgIds.size());
        for (long msgId : msgIds) {
            pushLong(msgId);
        }
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        fromUid = popLong();
        toUid = popLong();
        category = popInt();
        channel = popShort();
        int count = popInt();
        count = Math.max(0, Math.min(count, data.length / 8));
        msgIds = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            msgIds.add(popLong());
        }
    }
}
