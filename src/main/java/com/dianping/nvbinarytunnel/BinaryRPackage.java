/*
 * Immutable result of unpacking: the frame's body buffer plus two longs. BinaryUnPacker fills
 * these with the frame's start and end times, or with the TLS timestamp and 0 when the tunnel is
 * disabled.
 */
package com.dianping.nvbinarytunnel;

import java.nio.ByteBuffer;

public class BinaryRPackage {
    private final long frameId;
    private final ByteBuffer buffer;
    private final long sequence;

    private BinaryRPackage(ByteBuffer buffer) {
        this(buffer, 0L, 0L);
    }

    private BinaryRPackage(ByteBuffer buffer, long frameId, long sequence) {
        this.buffer = buffer;
        this.frameId = frameId;
        this.sequence = sequence;
    }

    public static BinaryRPackage of(ByteBuffer buffer, long frameId, long sequence) {
        return new BinaryRPackage(buffer, frameId, sequence);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getSequence() {
        return sequence;
    }

    public long getFrameId() {
        return frameId;
    }
}
