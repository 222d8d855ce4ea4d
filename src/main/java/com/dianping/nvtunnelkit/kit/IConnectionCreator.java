package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.NvConnection;

import java.net.SocketAddress;

public interface IConnectionCreator<C extends NvConnection> {
    C createConnection(ConnectionConfig config, SocketAddress address);

    void onConnectionReady(C connection);


    /**
     * Creator mirrors createConnection and receives an IConnectionCreator through setCreator;
     * releaseConnection is its counterpart to createConnection.
     */
    interface Creator<C extends NvConnection> {
        C createConnection(ConnectionConfig config, SocketAddress address);

        void setCreator(IConnectionCreator<C> creator);

        void releaseConnection(C connection);
    }
}
