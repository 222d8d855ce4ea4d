package com.dianping.nvnetwork.tnold;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.sankuai.meituan.mquic.MQuicManager;

import java.net.SocketAddress;

/**
 * A TN tunnel's connection over the QUIC library's socket, without TLS (QUIC has its own); it may
 * be an early-data (0-RTT) connection.
 */
public class TNTunnelQuicConnection extends TNBaseConnection {

    private volatile boolean earlyData;

    public TNTunnelQuicConnection(ConnectionConfig configuration, SocketAddress address) {
        super(copyConfig(configuration), address, MQuicManager.quicSocket());
        setTlsEnabled(false);
    }

    public void setEarlyData(boolean earlyData) {
        this.earlyData = earlyData;
    }

    /**
     * Builds a separate config from the caller's, then sets the tag on it directly from the source
     * config.
     */
    private static ConnectionConfig copyConfig(ConnectionConfig configuration) {
        ConnectionConfig newConfig = configuration.toBuilder().build();
        newConfig.setTag(configuration.getTag());
        return newConfig;
    }
}
