/*
 * Wraps an outgoing ByteBuffer so it can be replaced in place. updateFrom takes another package's
 * buffer reference, and size reports the bytes left between position and limit, or zero when no
 * buffer is set.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.core.DataUpdater;

import java.nio.ByteBuffer;

public class SPackage implements DataUpdater<SPackage> {

    public boolean updated = false;
    private ByteBuffer byteBuffer;

    protected SPackage(ByteBuffer buffer) {
        byteBuffer = buffer;
    }

    public static SPackage wrap(ByteBuffer buffer) {
        return new SPackage(buffer);
    }

    @Override
    public void updateFrom(SPackage sPackage) {
        // Only the buffer reference is taken; the updated flag is left as it was.
        byteBuffer = sPackage.byteBuffer;
    }

    public ByteBuffer getBuffer() {
        return byteBuffer;
    }

    public int size() {
        ByteBuffer byteBuffer = this.byteBuffer;
        // Counts the bytes between position and limit; works for heap, direct and read-only buffers.
        return byteBuffer == null ? 0 : byteBuffer.remaining();
    }
}
