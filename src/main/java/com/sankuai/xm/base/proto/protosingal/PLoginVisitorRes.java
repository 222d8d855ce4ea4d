/*
 * Decodes a visitor login response. Here uid is popped before xsid, which occupies the string slot
 * that the other login responses use for the cookie. The remaining order matches them: two
 * strings, a short-to-int map, and a trace id.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

import java.util.HashMap;
import java.util.Map;

public class PLoginVisitorRes extends ProtoPacketV2 {
    public int resCode;
    public String xsid;
    public long uid;
    public String lastDeviceData;
    public String alToken;
    public HashMap<Short, Integer> extras;
    public long traceId;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);

        resCode = popInt();
        uid = popLong();
        xsid = popString();
        lastDeviceData = popString();
        alToken = popString();
        Map<Short, Integer> tmp = popMap((short) 0, 0);
        if(tmp != null) {
            extras = (HashMap<Short, Integer>)tmp;
        }
        traceId = popLong();
    }

    @Override
    public String toString() {
        // Only the result code, xsid and uid are printed.
        return "PLoginVisitorRes{" +
                "rescode=" + resCode +
                ", xsid='" + xsid + '\'' +
                ", uid=" + uid +
                '}';
    }
}
