/*
 * Adds debug-event reporting to a QUIC tunnel connection. Each lifecycle hook runs the superclass
 * behaviour first and then has a SharkConnectionHelper, which reads this object back through its
 * inherited Callback getters, post an added, removed or info-changed snapshot; getSharkInfo
 * returns a freshly refreshed snapshot on demand.
 */
package com.dianping.nvnetwork.shark;

import com.dianping.nvnetwork.debug.NVDebugSharkConnInfo;
import com.dianping.nvnetwork.tnold.TNTunnelQuicConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import java.net.SocketAddress;

public class QuicConnection extends TNTunnelQuicConnection implements SharkConnectionHelper.Callback {

    private final SharkConnectionHelper sharkHelper = new SharkConnectionHelper(this);

    public QuicConnection(ConnectionConfig connectionConfig, SocketAddress address) {
        super(connectionConfig, address);
    }

    @Override
    protected void onRemoved() {
        super.onRemoved();
        sharkHelper.fireRemoved();
    }

    @Override
    protected void onAdded() {
        super.onAdded();
        sharkHelper.fireAdded();
    }

    @Override
    public void onInfoChanged() {
        super.onInfoChanged();
        sharkHelper.fireInfoChanged();
    }

    @Override
    public double computeNetworkScore() {
        // Every scoring pass also posts an info-changed event, and the score is returned exactly
        // as the superclass computed it.
        double computeNetworkScore = super.computeNetworkScore();
        sharkHelper.fireInfoChanged();
        return computeNetworkScore;
    }

    public NVDebugSharkConnInfo getSharkInfo() {
        return sharkHelper.refreshInfo();
    }
}
