// The IM long connection's pooled byte buffer: bytes read and written by position.
package com.sankuai.xm.login.net.mempool.base;

public interface TiBuffer<T> {

    byte getByte(int pos);

    void setByte(int pos, byte b);
}
