package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A pool of byte arrays. This is used to avoid repeatedly allocating large byte arrays in rapid succession.
 */
class ByteArrayPool {
    /**
     * The buffer pool, arranged both by last use and by buffer size
     */
    private List<byte[]> recentBuffers = new LinkedList<byte[]>();
    /**
     * Always holds the same buffers as recentBuffers, kept ascending by length.
     */
    private List<byte[]> buffersBySize = new ArrayList<byte[]>(64);

    /**
     * The total size of the buffers in the pool
     */
    private int currentSize = 0;

    /**
     * The maximum aggregate size of the buffers in the pool. Old buffers are discarded to stay under this limit.
     */
    private final int sizeLimit;

    /**
     * Compares two byte arrays by length
     */
    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            // Lengths are never negative, so the subtraction cannot overflow.
            return lhs.length - rhs.length;
        }
    };

    /**
     * @param sizeLimit
     *            the maximum size of the pool, in bytes
     */
    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Returns a buffer from the pool if one is available in the requested size, or a new buffer if none are available.
     *
     * @param len
     *            the minimum size of the returned buffer
     * @return a byte[] buffer whose size is greater than or equal to len
     */
    public synchronized byte[] getBuffer(int len) {
        // The first match in ascending order is the smallest buffer with length >= len. It may be
        // longer than len and still hold old data.
        for (int i = 0; i < buffersBySize.size(); i++) {
            byte[] buf = buffersBySize.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                buffersBySize.remove(i);
                recentBuffers.remove(buf);
                return buf;
            }
        }
        // No pooled buffer fits, so a new one is allocated. It counts toward currentSize only once
        // returned.
        return new byte[len];
    }

    /**
     * Returns a buffer to the pool, throwing away old buffers if the pool would exceed its allotted size.
     *
     * @param buf
     *            the buffer to return to the pool.
     */
    public synchronized void returnBuffer(byte[] buf) {
        // A buffer larger than the whole limit would be evicted at once, so it is dropped here.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        recentBuffers.add(buf);
        int pos = Collections.binarySearch(buffersBySize, buf, SIZE_COMPARATOR);
        if (pos < 0) {
            // binarySearch returns -(insertion point) - 1 on a miss, e.g. -3 maps to index 2.
            pos = -pos - 1;
        }
        buffersBySize.add(pos, buf);
        currentSize += buf.length;
        trim();
    }

    /**
     * Removes buffers from the pool until it is under its size limit.
     */
    private synchronized void trim() {
        while (currentSize > sizeLimit) {
            // Evicts the oldest returned buffer first. The newest buffer is at most sizeLimit, so
            // the loop stops before evicting it.
            byte[] buf = recentBuffers.remove(0);
            buffersBySize.remove(buf);
            currentSize -= buf.length;
        }
    }
}
