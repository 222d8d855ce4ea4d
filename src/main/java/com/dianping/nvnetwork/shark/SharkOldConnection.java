/*
 * Gives the older TNTunnelConnection the same debug reporting as the QUIC connection. Each hook
 * runs the superclass first and then has a SharkConnectionHelper, fed by this object's inherited
 * Callback getters, post an added, removed or info-changed snapshot.
 */
package com.dianping.nvnetwork.shark;

import com.dianping.nvnetwork.debug.NVDebugSharkConnInfo;
import com.dianping.nvnetwork.tnold.TNTunnelConnection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import java.net.SocketAddress;

public class SharkOldConnection extends TNTunnelConnection implements SharkConnectionHelper.Callback {


    private final SharkConnectionHelper sharkHelper = new SharkConnectionHelper(this);


    public SharkOldConnection(ConnectionConfig connectionConfig, SocketAddress address) {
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
        // Scoring also posts an info-changed event; the weight is returned as computed.
        double weight = super.computeNetworkScore();
        sharkHelper.fireInfoChanged();
        return weight;
    }


    public NVDebugSharkConnInfo getSharkInfo() {
        return sharkHelper.refreshInfo();
    }
}
