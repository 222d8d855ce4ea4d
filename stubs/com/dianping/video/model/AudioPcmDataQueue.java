// Stand-in for the video SDK's media data models: AudioPcmDataQueue.
package com.dianping.video.model;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Thread-safe FIFO of recorded PCM buffers, from the recorder thread to the encoder. */
public class AudioPcmDataQueue {

    private final ConcurrentLinkedQueue<Buffer> queue = new ConcurrentLinkedQueue<>();

    public boolean offer(Buffer buffer) {
        return buffer != null && queue.offer(buffer);
    }

    public Buffer poll() {
        return queue.poll();
    }

    public Buffer peek() {
        return queue.peek();
    }

    public int size() {
        return queue.size();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /** Drops every queued buffer back into the pool. */
    public void clear() {
        Buffer buffer;
        while ((buffer = queue.poll()) != null) {
            Buffer.recycle(buffer);
        }
    }
}
