/*
 * Holds a received ByteBuffer together with the System.nanoTime reading taken at creation, which
 * allows elapsed time since creation to be measured.
 */
package com.dianping.nvtunnelkit.kit;

import java.nio.ByteBuffer;

public class RPackage {

    private ByteBuffer buffer;

    private final long createdAt;

    RPackage() {
        createdAt = System.nanoTime();
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
