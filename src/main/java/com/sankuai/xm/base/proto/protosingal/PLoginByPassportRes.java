/*
 * Decodes a passport login response. After the base class reads its own part, the fields are
 * popped in a fixed wire order: int result code, long uid, three strings, a short-to-int map, and
 * a long trace id. Reordering these pops would misread every field that follows.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

import java.util.HashMap;
import java.util.Map;

public class PLoginByPassportRes extends ProtoPacketV2 {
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
        // extras stays null when no map is popped.
        Map<Short, Integer> tmp = popMap((short) 0, 0);
        if(tmp != null) {
            extras = (HashMap<Short, Integer>)tmp;
        }
        traceId = popLong();
    }

    @Override
    public String toString() {
        // Extras are left out of this text.
        return "PLoginByPassportRes{" +
                "resCode=" + resCode +
                ", uid=" + uid +
                ", cookie='" + cookie + '\'' +
                ", lastDeviceData='" + lastDeviceData + '\'' +
                ", alToken='" + alToken + '\'' +
                ", traceid=" + traceId +
                '}';
    }
}
