// Stand-in for the data SDK's archive codec (the mapi wire format): an archived object held as plain data,
// its members by name hash; built through edit(), written by encode() in Unarchiver's format.
package com.dianping.archive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DPObject {

    final int classHash;

    final Map<Integer, Object> members = new LinkedHashMap<>();

    public DPObject(String className) {
        this(Unarchiver.hash(className));
    }

    DPObject(int classHash) {
        this.classHash = classHash;
    }

    public Editor edit() {
        return new Editor(this);
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, this);
        return out.toByteArray();
    }

    /**
     * Any archived value: a DPObject, an array, a string, an int, a boolean or null.
     */
    public static Object decodeTagged(byte[] data, int offset, int length) {
        try {
            return new Unarchiver(data, offset, length).readAny();
        } catch (ArchiveException e) {
            return null;
        }
    }

    /**
     * The archived object, or null when the data holds something else.
     */
    public static DPObject decodeDefault(byte[] data, int offset, int length) {
        Object value = decodeTagged(data, offset, length);
        return value instanceof DPObject ? (DPObject) value : null;
    }

    private static void write(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write('N');
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? 'T' : 'F');
        } else if (value instanceof Integer) {
            out.write('I');
            writeInt32(out, (Integer) value);
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            if (bytes.length <= 0xFFFF) {
                out.write('S');
                out.write(bytes.length >>> 8);
                out.write(bytes.length);
            } else {
                out.write('B');
                writeInt32(out, bytes.length);
            }
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            out.write('A');
            writeInt32(out, array.length);
            for (Object item : array) {
                write(out, item);
            }
        } else if (value instanceof DPObject) {
            DPObject object = (DPObject) value;
            out.write('O');
            out.write(object.classHash >>> 8);
            out.write(object.classHash);
            for (Map.Entry<Integer, Object> member : object.members.entrySet()) {
                out.write('M');
                out.write(member.getKey() >>> 8);
                out.write(member.getKey());
                write(out, member.getValue());
            }
            out.write('z');
        } else {
            throw new IllegalArgumentException("not an archive value: " + value.getClass());
        }
    }

    private static void writeInt32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    public static class Editor {

        private final DPObject object;

        Editor(DPObject source) {
            object = new DPObject(source.classHash);
            object.members.putAll(source.members);
        }

        private Editor put(String name, Object value) {
            object.members.put(Unarchiver.hash(name), value);
            return this;
        }

        public Editor putBoolean(String name, boolean value) {
            return put(name, value);
        }

        public Editor putInt(String name, int value) {
            return put(name, value);
        }

        public Editor putString(String name, String value) {
            return put(name, value);
        }

        public Editor putObject(String name, DPObject value) {
            return put(name, value);
        }

        public Editor putArray(String name, DPObject[] value) {
            return put(name, value);
        }

        public DPObject build() {
            DPObject built = new DPObject(object.classHash);
            built.members.putAll(object.members);
            return built;
        }
    }
}
