/*
 * Describes one entry by a '/'-separated path, an offset, a length and a DioEntryFlag. Paths are
 * normalized to '/' on construction and converted back to the platform separator by getNativePath.
 * Equality and hashing use path, offset and length but ignore the flag.
 */
package com.meituan.dio;

import com.meituan.dio.utils.TextUtils;

import java.io.File;
import java.util.Objects;

public class DioEntry {

    public static final char SEPARATOR = '/';

    /**
     * True if we should look for and replace the platform-specific separator rather than relying
     * on the hardcoded {@link #SEPARATOR}.
     */
    public static final boolean USE_ALT_SEPARATOR = File.separatorChar != SEPARATOR;

    protected final String path;

    protected final int offset;

    protected final int length;

    protected final DioEntryFlag flag;

    public DioEntry(String path, int offset, int length, DioEntryFlag flag) {
        Objects.requireNonNull(path);
        // Negative offsets and lengths are clamped to 0 instead of being rejected, so offset -5
        // with length -1 is stored as offset 0 with length 0.
        if (offset < 0) {
            offset = 0;
        }
        if (length < 0) {
            length = 0;
        }
        // Storing the path with '/' keeps equals and hashCode the same on every platform; with a
        // backslash separator, "a\b" is stored as "a/b".
        if (USE_ALT_SEPARATOR) {
            path = path.replace(File.separatorChar, SEPARATOR);
        }
        this.path = path;
        this.offset = offset;
        this.length = length;
        this.flag = flag;
    }

    public String getNativePath() {
        if (!USE_ALT_SEPARATOR) {
            return path;
        }
        return path.replace(SEPARATOR, File.separatorChar);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DioEntry)) {
            return false;
        }
        DioEntry dioEntry = (DioEntry) o;
        return offset == dioEntry.offset
                && length == dioEntry.length
                && TextUtils.equals(path, dioEntry.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode() + offset + length;
    }

    public int getLength() {
        return length;
    }

    public DioEntryFlag getFlag() {
        return flag;
    }

    public int getOffset() {
        return offset;
    }
}
