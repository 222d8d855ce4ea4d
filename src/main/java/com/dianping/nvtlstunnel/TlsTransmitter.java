/*
 * Transmitter for the TLS tunnel that hands the inner transmitter and the packer and unpacker
 * generators to BaseTransmitter, and maps each TlsSPackage to a request.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.kit.BaseTransmitter;
import com.dianping.nvtunnelkit.kit.RPackage;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.kit.Transmitter;

import java.nio.ByteBuffer;

public class TlsTransmitter<C extends TlsConnection> extends BaseTransmitter<C, TlsSPackage, TlsRPackage, SPackage, RPackage> {
    /**
     * Static, so one buffer object is shared by every TlsTransmitter instance and by every call to
     * wrapRequest.
     */
    private static final ByteBuffer placeholderBuffer = ByteBuffer.allocate(1);

    // Every outgoing package is represented by the same one-byte placeholder.
    @Override
    protected SPackage wrapRequest(TlsSPackage kp) {
        // kp is not read here, so the request is the same whichever package is passed.
        return SPackage.wrap(placeholderBuffer);
    }

    public TlsTransmitter(Transmitter<C, SPackage, RPackage> transmitter, Packer.Generator<C, TlsSPackage, SPackage> packerGenerator, UnPacker.Generator<C, RPackage, TlsRPackage> unPackerGenerator) {
        super(transmitter, packerGenerator, unPackerGenerator);
    }
}
