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

    // mended: this body (a connection's compress manager made) stood under onDisconnect and the
    // removal below under onConnect, so a connected connection had no manager and every pack failed
    @Override
    public void onConnect(C conn) {
        TNCompressManager TNCompressManager = compressManagers.get(conn);
        if (TNCompressManager == null) {
            TNCompressManager = new TNCompressManager<>(tunnel);
            compressManagers.put(conn, TNCompressManager);
        }
    }

    @Override
    // mended: packRequest to the Packer's pack, which it overrides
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
