/*
 * Round-trips a PLoginByPassport through marshall and unmarshall, including non-ASCII text, and
 * checks peekUri on a whole buffer and on a very short one.
 */
package com.sankuai.xm.base.proto.protobase;

import com.sankuai.xm.base.proto.protosingal.PLoginByPassport;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The long connection's framing: the length and uri head every packet, and a packet whose length
 * doesn't match is refused.
 */
public class ProtoPacketV2Test {

    @Test
    public void theCodecChecksThePacketLength() {
        PLoginByPassport login = new PLoginByPassport();
        login.passport = "店铺";
        login.token = "t";
        byte[] data = login.marshall();
        assertEquals(PLoginByPassport.URI, ProtoPacketV2.peekUri(data));

        PLoginByPassport decoded = new PLoginByPassport();
        decoded.unmarshall(data);
        assertEquals("店铺", decoded.passport);

        try {
            // With the last byte cut, the encoded length no longer matches the buffer, so
            // unmarshall must throw IllegalArgumentException.
            new PLoginByPassport().unmarshall(Arrays.copyOf(data, data.length - 1));
            fail("a cut packet must not decode");
        } catch (IllegalArgumentException expected) {
        }
        // A three-byte buffer gives -1 instead of an exception.
        assertEquals(-1, ProtoPacketV2.peekUri(new byte[3]));
    }
}
