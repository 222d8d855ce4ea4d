/*
 * Outgoing package whose visible buffer can be swapped after creation: it starts as the buffer
 * given to fromBuffer, and updateFrom replaces it with another package's buffer.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.core.DataUpdater;
import com.dianping.nvtunnelkit.kit.SPackage;

import java.nio.ByteBuffer;

public class TlsSPackage extends SPackage implements DataUpdater<SPackage> {
    @Override
    public ByteBuffer getBuffer() {
        return buffer2;
    }

    /**
     * getBuffer reads this instead of the base buffer; volatile so a swap made by updateFrom on
     * one thread is seen by readers on another.
     */
    private volatile ByteBuffer buffer2;

    private TlsSPackage(ByteBuffer buffer) {
        super(buffer);
        this.buffer2 = buffer;
    }

    public static TlsSPackage fromBuffer(ByteBuffer packageBuffer) {
        return new TlsSPackage(packageBuffer);
    }

    @Override
    public void updateFrom(SPackage sp) {
        this.buffer2 = sp.getBuffer();
    }
}
