/*
 * Holds one inbound buffer and its timestamp, unchanged after creation; TlsUnPacker creates one
 * from each RPackage.
 */
package com.dianping.nvtlstunnel;

import java.nio.ByteBuffer;

public class TlsRPackage {

    private TlsRPackage(ByteBuffer buffer, long ts) {
        this.buffer = buffer;
        this.timestamp = ts;
    }

    /**
     * The only way to build one, since the constructor is private; both values are stored as
     * given, null buffer included.
     */
    public static TlsRPackage create(ByteBuffer buffer, long timestamp) {
        return new TlsRPackage(buffer, timestamp);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    private final ByteBuffer buffer;
    private final long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
