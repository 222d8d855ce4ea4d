package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;

/**
 * Login request with an account (passport) and its token; the server answers with
 * {@link PLoginByPassportRes}.
 */
public class PLoginByPassport extends ProtoPacketV2 {
    public static final int URI = 0x0101;
    /** The uri of the answer, {@link PLoginByPassportRes}. */
    public static final int RES_URI = 0x0102;

    public String passport;
    public String token;
    public short appId;
    public String deviceId;
    public boolean multiDevices;

    public PLoginByPassport() {
        setUri(URI);
    }

    @Override
    public byte[] marshall() {
        pushString(passport);
        pushString(token);
        pushShort(appId);
        pushString(deviceId);
        pushByte((byte) (multiDevices ? 1 : 0));
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        passport = popString();
        token = popString();
        appId = popShort();
        deviceId = popString();
        multiDevices = popByte() != 0;
    }
}
