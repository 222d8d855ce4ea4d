// Stand-in for the data SDK's archive codec (the mapi wire format): an archived object held as plain data,
// its members by name hash; built through edit(), written by encode() in Unarchiver's format, read back by
// name through the getters, and parcelled as its encoded bytes.
package com.dianping.archive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DPObject implements Parcelable {

    public static final Parcelable.Creator<DPObject> CREATOR = new Parcelable.Creator<DPObject>() {
        @Override
        public DPObject createFromParcel(Parcel source) {
            byte[] data = source.createByteArray();
            DPObject object = data == null ? null : decodeDefault(data, 0, data.length);
            if (object == null) {
                // Bytes that hold no archived object give an invalid, empty object.
                object = new DPObject(0);
                object.valid = false;
            }
            return object;
        }

        @Override
        public DPObject[] newArray(int size) {
            return new DPObject[size];
        }
    };

    final int classHash;

    final Map<Integer, Object> members = new LinkedHashMap<>();

    private boolean valid = true;

    /**
     * An object of no named class.
     */
    public DPObject() {
        this(0);
    }

    public DPObject(String className) {
        this(Unarchiver.hash(className));
    }

    DPObject(int classHash) {
        this.classHash = classHash;
    }

    public Editor edit() {
        return new Editor(this);
    }

    /**
     * False for an object read back from bytes that held no archived object.
     */
    public boolean isValid() {
        return valid;
    }

    private Object get(String name) {
        return members.get(Unarchiver.hash(name));
    }

    public String getString(String name) {
        Object value = get(name);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public DPObject getObject(String name) {
        Object value = get(name);
        return value instanceof DPObject ? (DPObject) value : null;
    }

    /**
     * The objects of an archived array (its other items read as null), or null when the member is no array.
     */
    public DPObject[] getArray(String name) {
        Object value = get(name);
        if (!(value instanceof Object[])) {
            return null;
        }
        Object[] items = (Object[]) value;
        DPObject[] array = new DPObject[items.length];
        for (int i = 0; i < items.length; i++) {
            array[i] = items[i] instanceof DPObject ? (DPObject) items[i] : null;
        }
        return array;
    }

    /**
     * The strings of an archived array (its other items read as null), or null when the member is no array.
     */
    public String[] getStringArray(String name) {
        Object value = get(name);
        if (!(value instanceof Object[])) {
            return null;
        }
        Object[] items = (Object[]) value;
        String[] array = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            array[i] = items[i] instanceof String ? (String) items[i] : null;
        }
        return array;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, this);
        return out.toByteArray();
    }

    /**
     * This object read as the factory's model.
     */
    public <T> T decodeToObject(DecodingFactory<T> factory) throws ArchiveException {
        return new Unarchiver(encode()).decode(factory);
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
        } else if (value instanceof Long) {
            out.write('L');
            writeInt32(out, (int) ((Long) value >>> 32));
            writeInt32(out, (int) (long) (Long) value);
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

        public Editor putLong(String name, long value) {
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

        public Editor putStringArray(String name, String[] value) {
            return put(name, value);
        }

        public DPObject generate() {
            return build();
        }

        public DPObject build() {
            DPObject built = new DPObject(object.classHash);
            built.members.putAll(object.members);
            return built;
        }
    }
}
