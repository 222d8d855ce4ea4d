// Stand-in for the video SDK's media data models: Buffer.
package com.dianping.video.model;

import java.util.ArrayDeque;

/**
 * A pooled PCM chunk: bytes[offset, limit) hold the data, captured at timestampUs. obtain takes one
 * from the pool (or makes one), recycle gives it back.
 */
public class Buffer {

    private static final int DEFAULT_CAPACITY = 2048;
    private static final int MAX_POOL_SIZE = 64;
    private static final ArrayDeque<Buffer> POOL = new ArrayDeque<>();

    public final byte[] bytes;
    public final int capacity;
    public int offset;
    public int limit;
    public long timestampUs;

    public Buffer(int capacity) {
        this.capacity = capacity;
        this.bytes = new byte[capacity];
    }

    public static Buffer obtain() {
        synchronized (POOL) {
            Buffer buffer = POOL.poll();
            if (buffer != null) {
                return buffer;
            }
        }
        return new Buffer(DEFAULT_CAPACITY);
    }

    public static void recycle(Buffer buffer) {
        if (buffer == null) {
            return;
        }
        buffer.reset();
        synchronized (POOL) {
            if (POOL.size() < MAX_POOL_SIZE) {
                POOL.offer(buffer);
            }
        }
    }

    public void reset() {
        offset = 0;
        limit = 0;
        timestampUs = 0;
    }
}
