/*
 * Collects written bytes in an array borrowed from a ByteArrayPool. Before each write it grows
 * that array through the pool, copying the used bytes over and returning the old array, and close
 * hands the array back.
 */
package com.dianping.nvnetwork.util;

import com.dianping.util.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {
    private static final int defaultSize = 256;

    private final ByteArrayPool pool;

    public PoolingByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, defaultSize);
    }

    /**
     * Asks for twice the size needed, so repeated small writes rarely reach the pool; e.g. count
     * 200 and len 100 with a 256-byte array gives a request for 600 bytes.
     */
    private void ensureCapacity(int len) {
        if(count + len <= buf.length) {
            return;
        }
        byte[] newbf = pool.getBuffer((count + len) * 2);
        System.arraycopy(buf, 0, newbf, 0, count);
        pool.returnBuffer(buf);
        buf = newbf;
    }

    @Override
    public void close() throws IOException {
        pool.returnBuffer(buf);
        buf = null;
        super.close();
    }

    @Override
    public synchronized void write(byte[] bytes, int off, int len) {
        ensureCapacity(len);
        super.write(bytes, off, len);
    }

    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        buf = pool.getBuffer(Math.max(size, defaultSize));
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public void finalize() {
        pool.returnBuffer(buf);
    }
}
