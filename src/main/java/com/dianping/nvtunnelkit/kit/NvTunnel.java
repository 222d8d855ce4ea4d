/*
 * Joins the sender, result, connection lifecycle, connection creation and tunnel state interfaces
 * into one tunnel type. It adds control over the tunnel's connections and addresses, start, close
 * and reconnect, and access to its configuration and connection manager.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.core.INvConnectionManager;

import java.net.SocketAddress;
import java.util.List;

public interface NvTunnel<C extends NvConnection, S, R> extends ISender<C, S>,
        ISenderResult<C, S, R>,
        IConnectionLifecycle<C>,
        IConnectionCreator<C>,
        ITunnelLifecycle {

    void removeConnection(C connection);

    List<SocketAddress> getSocketAddresses();

    void close();

    void reconnect();

    TunnelConfig getConfig();

    boolean isClosed();

    void start();

    boolean isConnected();

    INvConnectionManager<C> getConnectionManager();
}
