/*
 * TLS connection that also keeps a reference to its owning binary tunnel, which
 * BinaryTunnel.createConnection sets right after building the connection.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;

import java.net.SocketAddress;

public class BinaryConnection extends TlsConnection {
    /**
     * Volatile, so a tunnel set on one thread is seen by other threads that read the connection.
     */
    private volatile BinaryTunnel tunnel;

    public BinaryConnection(ConnectionConfig config, SocketAddress addr, SocketKitDelegate delegate) {
        super(config, addr, delegate);
    }

    void setTunnel(BinaryTunnel tunnel) {
        this.tunnel = tunnel;
    }
}
