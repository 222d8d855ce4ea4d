// Stand-in for the network SDK's newer shark tunnel connection: a TN tunnel connection (its address and score).
package com.dianping.nvnetwork.tunnel2;

import com.dianping.nvnetwork.tnold.TNTunnelConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import java.net.SocketAddress;

public class SharkTunnelConnection extends TNTunnelConnection {
    public SharkTunnelConnection(ConnectionConfig config, SocketAddress address) {
        super(config, address);
    }
}
