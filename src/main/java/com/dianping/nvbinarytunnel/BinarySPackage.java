/*
 * Outgoing package for the binary tunnel. It carries a frame type fixed at construction, an index
 * byte the packer sets from the tunnel mode, an optional extra buffer for type 1 frames and a
 * replaceable payload. getBuffer returns that payload, so after updateFrom or setPayload it may
 * differ from the datagram passed to the superclass.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.kit.SPackage;

import java.nio.ByteBuffer;

public class BinarySPackage extends SPackage implements DataUpdater<SPackage> {
    /**
     * extra is set only through createWithExtra; the other constructors leave it null, and
     * BinaryPacker reads it for type 1 frames.
     */
    private ByteBuffer payload, extra;
    private final byte type;
    private byte index;

    /**
     * 默认为数据帧
     *
     * @param datagram payload
     */
    public BinarySPackage(ByteBuffer datagram) {
        super(datagram);
        type = BinaryTunnel.FRAME_TYPE_TWO;
        payload = datagram;
    }

    public BinarySPackage(byte type, ByteBuffer datagram) {
        super(datagram);
        this.type = type;
        payload = datagram;
    }

    private BinarySPackage(byte type, ByteBuffer extra, ByteBuffer datagram) {
        super(datagram);
        this.type = type;
        this.extra = extra;
        this.payload = datagram;
    }

    public static BinarySPackage create(byte type, ByteBuffer datagram) {
        return new BinarySPackage(type, datagram);
    }

    public static BinarySPackage createWithExtra(byte type, ByteBuffer extra,
                                                 ByteBuffer data) {
        return new BinarySPackage(type, extra, data);
    }

    /**
     * Both wrap and wrap2 yield a type 2 data frame.
     */
    public static BinarySPackage wrap(ByteBuffer datagram) {
        return new BinarySPackage(datagram);
    }

    /**
     * A data frame (type 2) of the tunnel's encoded bytes.
     */
    public static BinarySPackage wrap2(ByteBuffer datagram) {
        return new BinarySPackage((byte) BinaryTunnel.FRAME_TYPE_TWO, datagram);
    }

    @Override
    public void updateFrom(SPackage pkg) {
        // Takes only the buffer of the given package; type, index and extra stay as they were.
        payload = pkg.getBuffer();
    }

    @Override
    public ByteBuffer getBuffer() {
        return payload;
    }

    public byte getIndex() {
        return index;
    }

    public ByteBuffer getExtra() {
        return extra;
    }

    public byte getType() {
        return type;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setPayload(ByteBuffer payload) {
        this.payload = payload;
    }
}
