// Stand-in for the Picasso JS engine bridge's archive reader over a value's tagged bytes.
package com.dianping.jscore.model;

import java.nio.ByteBuffer;

public class Unarchived {
    protected final ByteBuffer byteBuffer;

    public Unarchived(byte[] rawbuf) {
        byteBuffer = ByteBuffer.wrap(rawbuf);
    }

    public byte[] rawData() {
        return byteBuffer.array();
    }
}
