/*
 * Binary-level transmitter layered on a parent TLS transmitter and built from the packer and
 * unpacker generators handed to BaseTransmitter. wrapRequest ignores its package and returns a TLS
 * package over one shared one-byte buffer.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtlstunnel.TlsSPackage;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.kit.BaseTransmitter;
import com.dianping.nvtunnelkit.kit.Transmitter;

import java.nio.ByteBuffer;

public class BinaryTransmitter<C extends BinaryConnection> extends
        BaseTransmitter<C, BinarySPackage, BinaryRPackage, TlsSPackage, TlsRPackage> {
    /**
     * Allocated once and shared by every wrapRequest call.
     */
    private final static ByteBuffer emptyBuffer = ByteBuffer.allocate(1);

    public BinaryTransmitter(Transmitter<C, TlsSPackage, TlsRPackage> parent,
                             Packer.Generator<C, BinarySPackage, TlsSPackage> spackGenerator,
                             UnPacker.Generator<C, TlsRPackage, BinaryRPackage> rpackGenerator) {
        super(parent, spackGenerator, rpackGenerator);
    }

    @Override
    protected TlsSPackage wrapRequest(BinarySPackage pkg) {
        return TlsSPackage.fromBuffer(emptyBuffer);
    }
}
