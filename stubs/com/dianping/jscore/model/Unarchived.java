// Stand-in for the Picasso JS engine bridge's archive reader over a value's tagged bytes. A value is one tag
// byte and its body, big-endian, as the debugger's ValueBuilder writes it: 'N' null, 'B' boolean (one byte),
// 'D' double (eight bytes), 'S' string (int32 byte length, UTF-16LE), 'A' array (int32 count, values),
// 'O' object (members as an int32 name hash and a value, ended by an int32 0). Models match a member by the
// low 16 bits of its name's String.hashCode().
package com.dianping.jscore.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Unarchived {
    protected final ByteBuffer byteBuffer;

    public Unarchived(byte[] rawbuf) {
        byteBuffer = ByteBuffer.wrap(rawbuf);
    }

    public byte[] rawData() {
        return byteBuffer.array();
    }

    public void rewind() {
        byteBuffer.rewind();
    }

    private byte readTag() throws ArchiveException {
        try {
            return byteBuffer.get();
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("unexpected end of archive");
        }
    }

    private int readInt32() throws ArchiveException {
        try {
            return byteBuffer.getInt();
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("unexpected end of archive");
        }
    }

    private ArchiveException unexpected(byte tag, String wanted) {
        return new ArchiveException("expected " + wanted + " but found tag '" + (char) tag + "' at "
                + (byteBuffer.position() - 1));
    }

    /**
     * The next member's name hash (16 bits), or 0 at the end of the object.
     */
    public int readMemberHash16() throws ArchiveException {
        int hash = readInt32();
        return hash == 0 ? 0 : hash & 0xFFFF;
    }

    public double readDouble() throws ArchiveException {
        byte tag = readTag();
        if (tag == 'N') {
            return 0;
        }
        if (tag != 'D') {
            throw unexpected(tag, "number");
        }
        try {
            return byteBuffer.getDouble();
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("unexpected end of archive");
        }
    }

    public String readString() throws ArchiveException {
        byte tag = readTag();
        if (tag == 'N') {
            return null;
        }
        if (tag != 'S') {
            throw unexpected(tag, "string");
        }
        int length = readInt32();
        if (length < 0 || length > byteBuffer.remaining()) {
            throw new ArchiveException("string runs past the archive");
        }
        String s = new String(byteBuffer.array(), byteBuffer.position(), length, StandardCharsets.UTF_16LE);
        byteBuffer.position(byteBuffer.position() + length);
        return s;
    }

    /**
     * The next value's tag ('N', 'B', 'D', 'S', 'A' or 'O'), taken off the archive: the caller reads the
     * body that follows it (an array's count with {@link #readMemberHash16()}, an object's members).
     */
    public byte peek() throws ArchiveException {
        return readTag();
    }

    public boolean readBoolean() throws ArchiveException {
        byte tag = readTag();
        if (tag == 'N') {
            return false;
        }
        if (tag != 'B') {
            throw unexpected(tag, "boolean");
        }
        try {
            return byteBuffer.get() != 0;
        } catch (BufferUnderflowException e) {
            throw new ArchiveException("unexpected end of archive");
        }
    }

    /** An array's element count, or -1 for null. */
    private int readArrayCount() throws ArchiveException {
        byte tag = readTag();
        if (tag == 'N') {
            return -1;
        }
        if (tag != 'A') {
            throw unexpected(tag, "array");
        }
        int count = readInt32();
        if (count < 0 || count > byteBuffer.remaining()) {
            throw new ArchiveException("array runs past the archive");
        }
        return count;
    }

    public boolean[] readBoolArray() throws ArchiveException {
        int count = readArrayCount();
        if (count < 0) {
            return null;
        }
        boolean[] values = new boolean[count];
        for (int i = 0; i < count; i++) {
            values[i] = readBoolean();
        }
        return values;
    }

    public double[] readDoubleArray() throws ArchiveException {
        int count = readArrayCount();
        if (count < 0) {
            return null;
        }
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = readDouble();
        }
        return values;
    }

    public String[] readStringArray() throws ArchiveException {
        int count = readArrayCount();
        if (count < 0) {
            return null;
        }
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = readString();
        }
        return values;
    }

    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        byte tag = readTag();
        if (tag == 'N') {
            return null;
        }
        if (tag != 'O') {
            throw unexpected(tag, "object");
        }
        T instance = factory.createInstance();
        if (instance instanceof Decoding) {
            ((Decoding) instance).decode(this);
        } else {
            skipMembers();
        }
        return instance;
    }

    /**
     * Skips one value of any type, objects and arrays with all they hold.
     */
    public void skipAny() throws ArchiveException {
        byte tag = readTag();
        switch (tag) {
            case 'N':
                return;
            case 'B':
                skip(1);
                return;
            case 'D':
                skip(8);
                return;
            case 'S':
                skip(readInt32());
                return;
            case 'A': {
                int count = readInt32();
                for (int i = 0; i < count; i++) {
                    skipAny();
                }
                return;
            }
            case 'O':
                skipMembers();
                return;
            default:
                throw unexpected(tag, "value");
        }
    }

    private void skipMembers() throws ArchiveException {
        while (readMemberHash16() > 0) {
            skipAny();
        }
    }

    private void skip(int length) throws ArchiveException {
        if (length < 0 || length > byteBuffer.remaining()) {
            throw new ArchiveException("value runs past the archive");
        }
        byteBuffer.position(byteBuffer.position() + length);
    }
}
