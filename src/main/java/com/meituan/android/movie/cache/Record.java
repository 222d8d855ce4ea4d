/*
 * Cached value tagged with its origin. The origin constants are distinct bits.
 */
package com.meituan.android.movie.cache;

final class Record {
    static final int ORIGIN_NETWORK = 1;
    static final int ORIGIN_DISK = 1 << 1;
    @Deprecated
    static final int ORIGIN_LEGACY = 1 << 2;
    @Deprecated
    static final int ORIGIN_DEFAULT = 1 << 3;

    final Object value;
    final int origin;
    @Deprecated
    final int flags;

    @Deprecated
    Record(Object value, int origin, int flags) {
        // Only a single network or disk origin is accepted. Combined bits and the legacy or
        // default values are rejected.
        if (origin != ORIGIN_NETWORK && origin != ORIGIN_DISK) {
            throw new IllegalArgumentException(
                    "origin must be ORIGIN_NETWORK or ORIGIN_DISK");
        }
        this.value = value;
        this.origin = origin;
        this.flags = flags;
    }

    Record(Object value, int origin) {
        // flags is filled with ORIGIN_DEFAULT.
        this(value, origin, ORIGIN_DEFAULT);
    }
}
