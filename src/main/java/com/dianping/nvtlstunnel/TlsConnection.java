/*
 * Adds a TLS flag and a link to the owning TlsTunnel to the tunnel-kit connection;
 * TlsTunnel.createConnection sets the link right after creation, and TlsPacker reads the flag
 * while packing.
 */
package com.dianping.nvtlstunnel;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.kit.TunnelKitConnection;

import java.net.SocketAddress;

public class TlsConnection extends TunnelKitConnection {

    private boolean tlsEnabled;
    /**
     * Volatile so other threads see the link set by setTunnel; it stays null until then.
     */
    private volatile TlsTunnel tunnel;

    @Override
    protected void onDisconnect() {
        if (!tlsEnabled) {
            disconnectBase();
            return;
        }
        disconnectBase();
    }

    public TlsConnection(ConnectionConfig cfg, SocketAddress addr, SocketKitDelegate del) {
        super(cfg, addr, del);
    }

    void setTunnel(TlsTunnel tunnel) {
        this.tunnel = tunnel;
    }

    public boolean isTlsEnabled() {
        return tlsEnabled;
    }

    protected void disconnectBase() {
        super.onDisconnect();
    }

    public void setTlsEnabled(boolean tlsEnabled) {
        this.tlsEnabled = tlsEnabled;
    }
}
