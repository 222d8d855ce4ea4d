/*
 * Runs the pool of open connections under the layered tunnel. start asks for connections to the
 * delegate's addresses; the ConnectionState callbacks pool each one when it opens and drop it when
 * it closes. send writes a package on a chosen connection. The pool going from empty to non-empty
 * and back is told as tunnel state changes. After close, connections that open are closed at once
 * until start runs again.
 */
package com.dianping.nvtunnelkit.kit;

import android.content.Context;

import com.dianping.nvtunnelkit.conn.ConnectionState;
import com.dianping.nvtunnelkit.core.INvConnectionManager;
import com.dianping.nvtunnelkit.exception.SendException;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bottom of a tunnel: on start it asks the connection creator for one connection to each of
 * the delegate's addresses (at most the connection config's pool size) and connects them; it
 * writes each package's bytes to its connection and hands what a connection reads up as
 * RPackages. The tunnel is available while at least one connection is open; a connection that
 * closes before it opened is reported as a connection error.
 */
public class BaseTunnelKit<C extends TunnelKitConnection> extends BaseTunnelExt<C> {

    private final TunnelConfig tunnelConfig;
    private final AddressDelegate addressDelegate;
    /**
     * Only open connections are held. The copy-on-write list lets close, reconnect and closeAll
     * iterate a snapshot while onClose removes entries.
     */
    private final List<C> connections = new CopyOnWriteArrayList<>();
    private final INvConnectionManager<C> connectionManager = new INvConnectionManager<C>() {
        @Override
        public List<C> getConnections() {
            return connections;
        }

        @Override
        public void closeAll() {
            for (C connection : connections) {
                connection.close();
            }
        }

        @Override
        public void reconnect() {
            BaseTunnelKit.this.reconnect();
        }

        @Override
        public void addConnection(C connection) {
            // Binds the connection to this tunnel before the checks, so its later callbacks and
            // reads come here even when it is not added now.
            connection.bind(connectionState, BaseTunnelKit.this);
            if (closed || connections.contains(connection)) {
                return;
            }
            // Unlike onOpen, this tells only the connection creator, not the connection lifecycle.
            // wasEmpty is read before the add, so only the first connection reports the tunnel
            // available.
            boolean wasEmpty = connections.isEmpty();
            connections.add(connection);
            connection.onAdded();
            attachConnection(connection);
            if (wasEmpty) {
                onTunnelStateChanged(true);
            }
        }

        @Override
        public int getMaxConnections() {
            return Math.max(1, tunnelConfig.getConnectionConfig().getPoolSize());
        }

        @Override
        public void onNetworkAvailable() {
            if (!closed && connections.isEmpty()) {
                start();
            }
        }
    };
    private volatile boolean closed;

    private final ConnectionState<C> connectionState = new ConnectionState<C>() {
        @Override
        public void onOpen(C connection) {
            // A connection that opens after close is closed at once. It was never added, so its
            // onClose finds nothing to remove.
            if (closed) {
                connection.close();
                return;
            }
            boolean wasEmpty = connections.isEmpty();
            connections.add(connection);
            connection.onAdded();
            onConnectionAdded(connection);
            attachConnection(connection);
            if (wasEmpty) {
                onTunnelStateChanged(true);
            }
        }

        @Override
        public void onClose(C connection) {
            // A connection that never opened was never pooled. Its own recorded error, or a
            // generic IOException when it has none, is reported instead of a loss.
            if (!connection.isOpened()) {
                Throwable error = connection.getError();
                dispatchConnectionError(connection, error != null ? error : new IOException("connection closed before it opened"));
                return;
            }
            // remove returns false for a connection already dropped, so a second onClose, as
            // removeConnection may cause, reports no second loss.
            if (connections.remove(connection)) {
                connection.onRemoved();
                onConnectionLost(connection);
                if (connections.isEmpty()) {
                    onTunnelStateChanged(false);
                }
            }
        }
    };

    public BaseTunnelKit(Context context, TunnelConfig tunnelConfig, AddressDelegate addressDelegate) {
        this.tunnelConfig = tunnelConfig;
        this.addressDelegate = addressDelegate;
    }

    @Override
    public void start() {
        // Clearing closed first lets a tunnel reopen after close, and a null address list opens
        // nothing. With 3 addresses and a pool size of 2, the first two are opened; a pool size of
        // 0 opens one.
        closed = false;
        List<SocketAddress> addresses = getSocketAddresses();
        if (addresses == null) {
            return;
        }
        int max = Math.max(1, tunnelConfig.getConnectionConfig().getPoolSize());
        for (int i = 0; i < addresses.size() && i < max; i++) {
            open(addresses.get(i));
        }
    }

    private void open(SocketAddress address) {
        C connection = dispatchCreateConnection(tunnelConfig.getConnectionConfig(), address);
        if (connection == null) {
            return;
        }
        // Binding before connect lets the open or failure reach connectionState. A connect
        // IOException goes to onSocketError, which records it and closes, so onClose reports it as
        // a connection error.
        connection.bind(connectionState, this);
        try {
            connection.connect();
        } catch (IOException e) {
            connection.onSocketError(e);
        }
    }

    @Override
    public void startSend(SPackage sRequest) {
        onPacketEnqueued(sRequest);
    }

    @Override
    public void send(SPackage sRequest, C connection) {
        // The connection is picked in order: the caller's, then the send lifecycle's choice, then
        // the first pooled one. With none, the package fails.
        if (connection == null) {
            connection = chooseConnection(sRequest);
        }
        if (connection == null && !connections.isEmpty()) {
            connection = connections.get(0);
        }
        if (connection == null) {
            failed(sRequest, new SendException("no connection to send on"));
            return;
        }
        if (!canSend(sRequest, connection)) {
            failed(sRequest, new SendException("send refused"));
            return;
        }
        bindConnection(sRequest, connection);
        onPacketWriting(sRequest, connection);
        ByteBuffer data = sRequest.getBuffer();
        try {
            connection.write(data);
        } catch (IOException e) {
            failed(sRequest, new SendException("write failed", e));
            dispatchConnectionError(connection, e);
            removeConnection(connection);
            return;
        }
        onPacketSent(sRequest, connection);
    }

    private void failed(SPackage sRequest, SendException e) {
        // Tells the sender result first through onSendError, then the send lifecycle through
        // onWriteError.
        onSendError(sRequest, e);
        onWriteError(sRequest, e);
    }

    @Override
    public void endSend(SPackage sRequest) {
    }

    @Override
    public List<SocketAddress> getSocketAddresses() {
        return addressDelegate == null ? null : addressDelegate.getSocketAddresses();
    }

    @Override
    public TunnelConfig getConfig() {
        return tunnelConfig;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public INvConnectionManager<C> getConnectionManager() {
        return connectionManager;
    }

    @Override
    public void close() {
        // closed is set before closing, so connections still opening are closed as they open and
        // onNetworkAvailable no longer restarts the tunnel.
        closed = true;
        for (C connection : connections) {
            connection.close();
        }
    }

    @Override
    public void reconnect() {
        for (C connection : connections) {
            connection.close();
        }
        start();
    }

    @Override
    public void removeConnection(C connection) {
        connection.close();
        connectionState.onClose(connection);
    }

    @Override
    public boolean isConnected() {
        for (C connection : connections) {
            if (connection.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
