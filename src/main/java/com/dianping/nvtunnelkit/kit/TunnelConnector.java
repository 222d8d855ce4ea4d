package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionState;
import com.dianping.nvtunnelkit.conn.NvConnectionListener;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * Opens one connection of a tunnel to a given address outside the tunnel's pool: the tunnel makes
 * it (its connection creator), its reads go to the tunnel as a pooled connection's do, and the
 * listener hears when it is ready, closed or failed. The tunnel's connection manager can take it
 * into the pool later.
 */
public class TunnelConnector<C extends TunnelKitConnection> {

    private final NvTunnelCoreBaseAdapter<C, ?, ?, ?, ?> adapter;

    TunnelConnector(NvTunnelCoreBaseAdapter<C, ?, ?, ?, ?> adapter) {
        this.adapter = adapter;
    }

    public C connect(SocketAddress address, final NvConnectionListener<C> listener) {
        final BaseTunnelExt<C> ext = adapter.findTunnelExt();
        final C connection = adapter.createConnection(adapter.getConfig().getConnectionConfig(), address);
        if (connection == null || ext == null) {
            return connection;
        }
        connection.bind(new ConnectionState<C>() {
            @Override
            public void onOpen(C conn) {
                // the layers' packers hear of it before it carries a request
                ext.onConnectionAdded(conn);
                listener.onConnectionReady(conn);
            }

            @Override
            public void onClose(C conn) {
                if (conn.isOpened()) {
                    listener.onConnectionClosed(conn);
                } else {
                    Throwable error = conn.getError();
                    listener.onConnectionFailed(conn, error != null ? error : new IOException("connection closed before it opened"));
                }
            }
        }, ext);
        try {
            connection.connect();
        } catch (IOException e) {
            connection.onSocketError(e);
        }
        return connection;
    }
}
