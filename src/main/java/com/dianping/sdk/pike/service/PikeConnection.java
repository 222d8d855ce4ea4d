/*
 * A TNTunnelConnection to one socket address that, right after the base constructor runs, takes
 * its connection option from the static PikeCoreConfig.connectionOption field.
 */
package com.dianping.sdk.pike.service;

import com.dianping.nvnetwork.tnold.TNTunnelConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.sdk.pike.PikeCoreConfig;

import java.net.SocketAddress;

public class PikeConnection extends TNTunnelConnection {
    private static final String TAG = "PikeConnection";

    public PikeConnection(ConnectionConfig tunnelConfig, SocketAddress socketAddress) {
        super(tunnelConfig, socketAddress);
        setConnectionOption(PikeCoreConfig.connectionOption);
    }
}
