package com.meituan.android.privacy.interfaces.config;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * The policy for one privacy call (a permission or an API of a business): the same switches as
 * the JSON policy of {@code impl.config.PrivacyPolicy}, in a packed form for the config store. A
 * fresh policy is enabled in foreground and background, threshold 0, no app alert.
 */
public class PrivacyPolicy implements Packable {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public boolean enable = true;
    public boolean enableOnBackground = true;
    public long threshold;
    public boolean enableShowAppAlert = false;
    public boolean needScenePermission = false;
    public String perceptionType = "USER_TRIGGER";
    public int intervalShowAppAlert = 0;
    public boolean onlyCache;
    public boolean enableFirstPass;
    public boolean mnCheckHijack = false;

    public static PrivacyPolicy create() {
        return new PrivacyPolicy();
    }

    @Override
    public void writeTo(DataOutput out, ByteBuffer buffer) throws IOException {
        out.writeBoolean(enable);
        out.writeBoolean(enableOnBackground);
        out.writeLong(threshold);
        out.writeBoolean(enableShowAppAlert);
        out.writeBoolean(needScenePermission);
        writeString(out, buffer, perceptionType);
        out.writeInt(intervalShowAppAlert);
        out.writeBoolean(onlyCache);
        out.writeBoolean(enableFirstPass);
        out.writeBoolean(mnCheckHijack);
    }

    @Override
    public void readFrom(DataInput in, ByteBuffer buffer) throws IOException {
        enable = in.readBoolean();
        enableOnBackground = in.readBoolean();
        threshold = in.readLong();
        enableShowAppAlert = in.readBoolean();
        needScenePermission = in.readBoolean();
        perceptionType = readString(in, buffer);
        intervalShowAppAlert = in.readInt();
        onlyCache = in.readBoolean();
        enableFirstPass = in.readBoolean();
        mnCheckHijack = in.readBoolean();
    }

    /**
     * A string as its UTF-8 length and bytes; null as length -1.
     */
    public static void writeString(DataOutput out, ByteBuffer buffer, String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * Reads what {@link #writeString} wrote, through the buffer's array when it is large enough.
     */
    public static String readString(DataInput in, ByteBuffer buffer) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = buffer != null && buffer.hasArray() && buffer.array().length >= length
                ? buffer.array() : new byte[length];
        in.readFully(bytes, 0, length);
        return new String(bytes, 0, length, UTF_8);
    }

    public static void writeKey(DataOutput out, ByteBuffer buffer, String key) throws IOException {
        writeString(out, buffer, key);
    }

    /**
     * A map key: the same names repeat across the stored items, so one copy of each is kept.
     */
    public static String readKey(DataInput in, ByteBuffer buffer) throws IOException {
        String key = readString(in, buffer);
        return key == null ? null : key.intern();
    }

    @Override
    public String toString() {
        return "{enable=" + enable + ", enableOnBackground=" + enableOnBackground + ", threshold=" + threshold
                + ", enableShowAppAlert=" + enableShowAppAlert + ", needScenePermission=" + needScenePermission
                + ", perceptionType=" + perceptionType + ", intervalShowAppAlert=" + intervalShowAppAlert
                + ", onlyCache=" + onlyCache + ", enableFirstPass=" + enableFirstPass + ", mnCheckHijack=" + mnCheckHijack + "}";
    }
}
