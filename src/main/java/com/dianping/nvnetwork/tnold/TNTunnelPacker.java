package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Packs tunnel requests using one compress manager per connection, kept in a concurrent map keyed
 * by the connection.
 */
public class TNTunnelPacker<C extends TNBaseConnection> extends TNBasePacker<C> {

    private final Map<C, TNCompressManager<C>> compressManagers = new ConcurrentHashMap<>();

    protected final TNTunnel<C> tunnel;
    TNTunnelPacker(TNTunnel<C> tunnel) {
        super(tunnel);
        this.tunnel = tunnel;
    }

    // A connection gets its compress manager when it connects and loses it when it disconnects, so
    // pack finds a manager for every connected connection and fails only for one that is not
    @Override
    public void onConnect(C conn) {
        TNCompressManager TNCompressManager = compressManagers.get(conn);
        if (TNCompressManager == null) {
            TNCompressManager = new TNCompressManager<>(tunnel);
            compressManagers.put(conn, TNCompressManager);
        }
    }

    @Override
    public BinarySPackage pack(C conn, TNRequest request) throws Exception {
        TNCompressManager TNCompressManager = compressManagers.get(conn);
        if (TNCompressManager == null) {
            throw new Exception("Can't get related compress manager");
        }

        return BinarySPackage.wrap2(TNCompressManager.compress(request));
    }

    @Override
    public void onDisconnect(C conn) {
        compressManagers.remove(conn);
    }
}
