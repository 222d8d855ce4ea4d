/*
 * Decodes a uid login response using the same wire order as the passport response: after the base
 * class, an int result code, a long uid, three strings, a short-to-int map, and a long trace id.
 * Every pop depends on the ones before it.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

import java.util.HashMap;
import java.util.Map;

public class PLoginByUidRes extends ProtoPacketV2 {
    public int resCode = 0;
    public long uid = 0L;
    public String cookie = null;
    public String lastDeviceData = null;
    public String alToken = null;
    public HashMap<Short, Integer> extras = null;
    public long traceId;

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);

        resCode = popInt();
        uid = popLong();
        cookie = popString();
        lastDeviceData = popString();
        alToken = popString();
        // When the map is null, extras keeps its null default.
        Map<Short, Integer> tmp = popMap((short) 0, 0);
        if(tmp != null) {
            extras = (HashMap<Short, Integer>)tmp;
        }
        traceId = popLong();
    }

    @Override
    public String toString() {
        // Extras are not included in this output.
        return "PLoginByUidRes{" +
                "resCode=" + resCode +
                ", uid=" + uid +
                ", cookie='" + cookie + '\'' +
                ", lastDeviceData='" + lastDeviceData + '\'' +
                ", alToken=" + alToken +
                ",traceid=" + traceId +
                '}';
    }
}
