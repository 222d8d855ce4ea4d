/*
 * Converts each inbound RPackage into exactly one TlsRPackage, keeping its buffer and creation
 * time; connect and disconnect events are ignored.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.kit.RPackage;

import java.util.List;

public class TlsUnPacker<C extends TlsConnection> implements UnPacker<C, RPackage, TlsRPackage> {
    @Override
    public void unpack(C connection, int tunnelType, RPackage data, List<TlsRPackage> out) throws Exception {
        // connection and tunnelType are not read; the RPackage's creation time becomes the
        // timestamp.
        out.add(TlsRPackage.create(data.getBuffer(), data.getCreatedAt()));
    }

    private TlsTunnel<C> tunnel;

    public TlsUnPacker(TlsTunnel<C> tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void onConnect(C connection) {
    }

    @Override
    public void onDisconnect(C connection) {
    }
}
