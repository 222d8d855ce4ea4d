/*
 * Turns each outgoing TlsSPackage into an SPackage for the base transmitter;
 * TlsTunnel.createPacker builds a new one per call and passes itself in.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.kit.SPackage;

public class TlsPacker<C extends TlsConnection> implements Packer<C, TlsSPackage, SPackage> {
    private TlsTunnel<C> tunnel;

    @Override
    public SPackage pack(C connection, TlsSPackage tsp) throws Exception {
        // Wraps whatever buffer getBuffer returns at this moment, which is the one set by
        // updateFrom if that has been called.
        if (!connection.isTlsEnabled()) {
            return SPackage.wrap(tsp.getBuffer());
        }
        return SPackage.wrap(tsp.getBuffer());
    }

    public TlsPacker(TlsTunnel<C> tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void onConnect(C connection) {

    }

    @Override
    public void onDisconnect(C connection) {

    }
}
