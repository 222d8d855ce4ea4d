// Stand-in for the data SDK's archive codec (the mapi wire format), written from its callers. A value is
// one tag byte and its body, big-endian: 'N' null, 'T'/'F' booleans, 'I' int32, 'L' int64, 'S' string (u16 length,
// UTF-8), 'B' string (int32 length), 'A' array (int32 count, values), 'O' object (u16 class hash, then
// members 'M' u16 member hash + value, ended by 'z'). Names hash as (h ^ h >>> 16) & 0xFFFF of
// String.hashCode(), as the models' member cases show.
package com.dianping.archive;

import java.nio.charset.StandardCharsets;

public class Unarchiver {

    private final byte[] data;

    private int pos;

    private final int end;

    public Unarchiver(byte[] data) {
        this(data, 0, data.length);
    }

    public Unarchiver(byte[] data, int offset, int length) {
        this.data = data;
        this.pos = offset;
        this.end = offset + length;
    }

    public static int hash(String name) {
        int h = name.hashCode();
        return (h ^ (h >>> 16)) & 0xFFFF;
    }

    private int readByte() throws ArchiveException {
        if (pos >= end) {
            throw new ArchiveException("unexpected end of archive");
        }
        return data[pos++] & 0xFF;
    }

    private int readU16() throws ArchiveException {
        return (readByte() << 8) | readByte();
    }

    private int readInt32() throws ArchiveException {
        return (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
    }

    private ArchiveException unexpected(int tag, String wanted) {
        return new ArchiveException("expected " + wanted + " but found tag '" + (char) tag + "' at " + (pos - 1));
    }

    /**
     * The next member's hash, or 0 at the end of the object (the end marker is consumed).
     */
    public int readMemberHash() throws ArchiveException {
        int tag = readByte();
        if (tag == 'z') {
            return 0;
        }
        if (tag != 'M') {
            throw unexpected(tag, "member");
        }
        return readU16();
    }

    public boolean readBoolean() throws ArchiveException {
        int tag = readByte();
        if (tag == 'T') {
            return true;
        }
        if (tag == 'F' || tag == 'N') {
            return false;
        }
        throw unexpected(tag, "boolean");
    }

    public int readInt() throws ArchiveException {
        int tag = readByte();
        if (tag == 'I') {
            return readInt32();
        }
        if (tag == 'N') {
            return 0;
        }
        throw unexpected(tag, "int");
    }

    public String readString() throws ArchiveException {
        int tag = readByte();
        if (tag == 'N') {
            return null;
        }
        int length;
        if (tag == 'S') {
            length = readU16();
        } else if (tag == 'B') {
            length = readInt32();
        } else {
            throw unexpected(tag, "string");
        }
        if (length < 0 || pos + length > end) {
            throw new ArchiveException("string runs past the archive");
        }
        String s = new String(data, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return s;
    }

    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        int tag = readByte();
        if (tag == 'N') {
            return null;
        }
        if (tag != 'O') {
            throw unexpected(tag, "object");
        }
        T instance = factory.createInstance(readU16());
        if (instance instanceof Decoding) {
            ((Decoding) instance).decode(this);
        } else {
            skipMembers();
        }
        return instance;
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        int tag = readByte();
        if (tag == 'N') {
            return null;
        }
        if (tag != 'A') {
            throw unexpected(tag, "array");
        }
        int count = readInt32();
        if (count < 0) {
            throw new ArchiveException("negative array size");
        }
        T[] array = factory.createArray(count);
        for (int i = 0; i < count; i++) {
            array[i] = readObject(factory);
        }
        return array;
    }

    /**
     * Reads the archive's value as the factory's model.
     */
    public <T> T decode(DecodingFactory<T> factory) throws ArchiveException {
        return readObject(factory);
    }

    /**
     * Skips one value of any type, objects and arrays with all they hold.
     */
    public void skipAny() throws ArchiveException {
        readAny();
    }

    private void skipMembers() throws ArchiveException {
        while (readMemberHash() > 0) {
            readAny();
        }
    }

    /**
     * One value as plain data: objects become DPObjects, arrays Object arrays.
     */
    Object readAny() throws ArchiveException {
        int tag = readByte();
        switch (tag) {
            case 'N':
                return null;
            case 'T':
                return Boolean.TRUE;
            case 'F':
                return Boolean.FALSE;
            case 'I':
                return readInt32();
            case 'L':
                return ((long) readInt32() << 32) | (readInt32() & 0xFFFFFFFFL);
            case 'S':
            case 'B':
                pos--;
                return readString();
            case 'A': {
                int count = readInt32();
                if (count < 0) {
                    throw new ArchiveException("negative array size");
                }
                Object[] array = new Object[count];
                for (int i = 0; i < count; i++) {
                    array[i] = readAny();
                }
                return array;
            }
            case 'O': {
                DPObject object = new DPObject(readU16());
                int member;
                while ((member = readMemberHash()) > 0) {
                    object.members.put(member, readAny());
                }
                return object;
            }
            default:
                throw unexpected(tag, "value");
        }
    }
}
