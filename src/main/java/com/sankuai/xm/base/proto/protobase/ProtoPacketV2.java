/*
 * Writes and reads the long-connection packets. A subclass pushes its fields into a byte stream
 * and then calls super.marshall, which puts the length and uri in front. On reading, the subclass
 * calls super.unmarshall first, which checks the length and takes the uri, and then pops its
 * fields in the order it pushed them. Pops only work after unmarshall, and nothing on the wire
 * marks a field's type.
 */
package com.sankuai.xm.base.proto.protobase;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A packet of the long connection. On the wire: int length (whole packet), int uri, then the
 * fields in the order the packet pushes them, big-endian. Strings are a short byte length and
 * UTF-8; byte arrays an int length and the bytes; maps an int count and key/value pairs.
 */
public class ProtoPacketV2 {
    /**
     * Four bytes of length, then four bytes of uri.
     */
    public static final int HEADER_LENGTH = 8;

    private int uri;
    /**
     * Holds pushed fields until marshall, which empties it, so a packet must push again before it
     * is marshalled again.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Null until unmarshall. Each pop reads on from its position, just after the header.
     */
    private ByteBuffer in;

    public int getUri() {
        return uri;
    }

    public void setUri(int uri) {
        this.uri = uri;
    }

    /**
     * Reads the uri of a whole packet without decoding its body; -1 when too short.
     */
    public static int peekUri(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH) {
            return -1;
        }
        // The uri is the second int, at offset 4, after the length.
        return ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).getInt(4);
    }

    /**
     * Reads the head (length and uri) of a whole packet; null when too short.
     */
    public static ProtoHeaderV2 parseHeader(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        ProtoHeaderV2 header = new ProtoHeaderV2();
        // The length is taken as written and is not checked against data.length, unlike in
        // unmarshall.
        header.size = buffer.getInt(0);
        header.uri = buffer.getInt(4);
        return header;
    }

    public byte[] marshall() {
        byte[] body = out.toByteArray();
        out.reset();
        // A 10-byte body gives an 18-byte packet whose first int is 18.
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + body.length).order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(HEADER_LENGTH + body.length);
        buffer.putInt(uri);
        buffer.put(body);
        return buffer.array();
    }

    public void unmarshall(byte[] data) {
        in = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        int length = in.getInt();
        // A packet cut short, or one with extra bytes, throws before any field is read.
        if (length != data.length) {
            throw new IllegalArgumentException("packet length " + length + " != " + data.length);
        }
        uri = in.getInt();
    }

    protected void pushByte(byte value) {
        out.write(value);
    }

    protected void pushShort(short value) {
        // High byte first: 0x1234 is written as 0x12, then 0x34.
        out.write((value >> 8) & 0xff);
        out.write(value & 0xff);
    }

    protected void pushInt(int value) {
        // Two shorts, high half first, give the four big-endian bytes that ByteBuffer.getInt reads
        // back.
        pushShort((short) (value >> 16));
        pushShort((short) value);
    }

    protected void pushLong(long value) {
        pushInt((int) (value >> 32));
        pushInt((int) value);
    }

    protected void pushString(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        // popString reads this length as unsigned, so strings of up to 65535 UTF-8 bytes
        // round-trip. A null string goes out empty and comes back as "".
        pushShort((short) bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    protected void pushBytes(byte[] value) {
        // A null array goes out as length 0 and comes back as an empty array.
        byte[] bytes = value == null ? new byte[0] : value;
        pushInt(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    protected void pushMap(Map<?, ?> map) {
        if (map == null) {
            // A count of 0 makes popMap return null.
            pushInt(0);
            return;
        }
        pushInt(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Each key and value goes out bare in its own format, so the reader must know both
            // types.
            pushValue(entry.getKey());
            pushValue(entry.getValue());
        }
    }

    private void pushValue(Object value) {
        if (value instanceof Short) {
            pushShort((Short) value);
        } else if (value instanceof Integer) {
            pushInt((Integer) value);
        } else if (value instanceof Long) {
            pushLong((Long) value);
        } else if (value instanceof String) {
            pushString((String) value);
        } else {
            // Any other type throws, and the pairs already pushed stay in out.
            throw new IllegalArgumentException("unsupported map value " + value);
        }
    }

    protected byte popByte() {
        return in.get();
    }

    protected short popShort() {
        return in.getShort();
    }

    protected int popInt() {
        return in.getInt();
    }

    protected long popLong() {
        return in.getLong();
    }

    protected String popString() {
        // The mask reads the length unsigned: 0xFFFF is 65535, not -1.
        int length = in.getShort() & 0xffff;
        byte[] bytes = new byte[length];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    protected byte[] popBytes() {
        int length = in.getInt();
        // Checks the length before allocating, so a negative or oversized length throws instead of
        // making a huge array.
        if (length < 0 || length > in.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[length];
        in.get(bytes);
        return bytes;
    }

    /**
     * The sample key and value give the types to read; an empty map reads as null.
     */
    protected <K, V> Map<K, V> popMap(K keySample, V valueSample) {
        int size = in.getInt();
        // A negative count also gives null; PUserConfig turns this null into an empty map.
        if (size <= 0) {
            return null;
        }
        HashMap<K, V> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            K key = popValue(keySample);
            V value = popValue(valueSample);
            // With duplicate keys, the later value wins.
            map.put(key, value);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private <T> T popValue(T sample) {
        // Only the sample's runtime class is used, to pick the reader; its value is ignored.
        if (sample instanceof Short) {
            return (T) Short.valueOf(popShort());
        } else if (sample instanceof Integer) {
            return (T) Integer.valueOf(popInt());
        } else if (sample instanceof Long) {
            return (T) Long.valueOf(popLong());
        } else if (sample instanceof String) {
            return (T) popString();
        }
        throw new IllegalArgumentException("unsupported map value " + sample);
    }
}
