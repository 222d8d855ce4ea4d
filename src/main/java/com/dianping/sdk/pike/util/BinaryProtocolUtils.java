package com.dianping.sdk.pike.util;

import com.dianping.sdk.pike.packet.Packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The pike packet's binary form: command (2 bytes), sequence (8), the data's length (4) and UTF-8
 * bytes, the payload's length (4) and bytes, all big-endian. On the tunnel each packet goes after
 * its length (4 bytes).
 */
public final class BinaryProtocolUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private BinaryProtocolUtils() {
    }

    /**
     * Sequences rise by one per packet within the process, so a reply's sequence names its request.
     */
    public static long generateSequence(Packet packet) {
        return SEQUENCE.incrementAndGet();
    }

    public static byte[] encode(Packet packet) {
        byte[] data = packet.data == null ? new byte[0] : packet.data.getBytes(UTF_8);
        byte[] payload = packet.payload == null ? new byte[0] : packet.payload;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(18 + data.length + payload.length);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(packet.command);
            out.writeLong(packet.sequence);
            out.writeInt(data.length);
            out.write(data);
            out.writeInt(payload.length);
            out.write(payload);
        } catch (IOException e) {
            // writes to memory do not fail
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * @return the packet, or null where the bytes are no whole packet
     */
    public static Packet decode(byte[] bytes) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            Packet packet = new Packet(null, null);
            packet.command = buffer.getShort();
            packet.sequence = buffer.getLong();
            int dataLength = buffer.getInt();
            if (dataLength > buffer.remaining()) {
                return null;
            }
            byte[] data = new byte[dataLength];
            buffer.get(data);
            packet.data = new String(data, UTF_8);
            int payloadLength = buffer.getInt();
            if (payloadLength > buffer.remaining()) {
                return null;
            }
            byte[] payload = new byte[payloadLength];
            buffer.get(payload);
            packet.payload = payload;
            return buffer.hasRemaining() ? null : packet;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
