package com.dianping.nvnetwork.tnold;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.nio.NIOSocketImpl;

import java.net.SocketAddress;

/**
 * A TN tunnel's connection over a plain NIO socket, with the option its user set on it.
 */
public class TNTunnelConnection extends TNBaseConnection {

    private volatile int connectionOption;

    public TNTunnelConnection(ConnectionConfig config, SocketAddress address) {
        super(config, address, new NIOSocketImpl());
    }

    public void setConnectionOption(int connectionOption) {
        this.connectionOption = connectionOption;
    }
}
