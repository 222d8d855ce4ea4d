// The IM long connection's heap byte buffer from its memory pool: a byte array read and written by position.
package com.sankuai.xm.login.net.mempool.heap;

import com.sankuai.xm.login.net.mempool.base.TiBuffer;

public class TiHeapByteBuffer implements TiBuffer<byte[]> {

    private final byte[] data;

    public TiHeapByteBuffer(int capacity) {
        data = new byte[capacity];
    }

    @Override
    public byte getByte(int pos) {
        return data[pos];
    }

    @Override
    public void setByte(int pos, byte b) {
        data[pos] = b;
    }
}
