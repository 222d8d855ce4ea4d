package com.dianping.networklog.upload;

import java.util.ArrayDeque;

/**
 * Byte buffers handed out for transfers and taken back to be handed out again; at most
 * maxBuffers are kept.
 */
class BufferPool {
    private final int maxBuffers;
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();

    BufferPool(int maxBuffers) {
        this.maxBuffers = maxBuffers;
    }

    synchronized byte[] getBuffer(int size) {
        byte[] buffer = buffers.poll();
        return buffer != null && buffer.length >= size ? buffer : new byte[size];
    }

    synchronized void returnBuffer(byte[] buffer) {
        if (buffer != null && buffers.size() < maxBuffers) {
            buffers.push(buffer);
        }
    }
}
