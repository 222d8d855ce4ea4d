package com.dianping.nvtunnelkit.core;

import java.util.List;

/**
 * The open connections of a tunnel (at most its pool size), closed all at once or replaced by new
 * ones, joined by one opened outside the pool, or opened again when the network comes back.
 */
public interface INvConnectionManager<C> {
    List<C> getConnections();

    void closeAll();

    /**
     * Closes the connections and opens new ones to the tunnel's addresses.
     */
    void reconnect();

    /**
     * Takes a connection opened outside the pool into it.
     */
    void addConnection(C connection);

    int getMaxConnections();

    /**
     * The device's network came back: a tunnel left with no connection opens them again.
     */
    void onNetworkAvailable();
}
