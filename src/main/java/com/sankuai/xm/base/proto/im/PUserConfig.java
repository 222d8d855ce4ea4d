package com.sankuai.xm.base.proto.im;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

import java.util.HashMap;
import java.util.Map;

/**
 * The config of the signed-in account: the client asks with an empty one after its login, and the
 * server answers with config key to value (a JSON text), e.g. the read-receipt switch of one-to-one
 * chats under "imOpposite".
 */
public class PUserConfig extends ProtoPacketV2 {
    public static final int URI = 0x0104;

    public Map<String, String> config = new HashMap<>();

    public PUserConfig() {
        setUri(URI);
    }

    @Override
    public byte[] marshall() {
        pushMap(config);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        Map<String, String> read = popMap("", "");
        config = read == null ? new HashMap<>() : read;
    }
}
