package com.dianping.nvnetwork.tnold;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.sankuai.meituan.mquic.MQuicManager;

import java.net.SocketAddress;

public class TNTunnelQuicConnection extends TNBaseConnection {

    public TNTunnelQuicConnection(ConnectionConfig configuration, SocketAddress address) {
        super(copyConfig(configuration), address, MQuicManager.quicSocket());
        setTlsEnabled(false);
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
