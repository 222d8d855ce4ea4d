package com.dianping.nvnetwork.tnold;

import android.content.Context;

import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvnetwork.TNTunnelConfig;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import android.util.Log;

/**
 * The old TN tunnel: each request is packed by a per-connection compress manager (its head and
 * body encoded by the zip type of the tunnel's config) into a frame of the secure protocol.
 */
public class TNTunnel<C extends TNBaseConnection> extends TNBaseTunnel<C> {

    private static final String TAG = LogTagUtils.buildTag("TNTunnel");

    private final TNTunnelConfig tunnelConfig;

    public TNTunnel(Context context, TNTunnelConfig tunnelConfig, TunnelConfig config, AddressDelegate delegate) {
        super(context, config, delegate);
        this.tunnelConfig = tunnelConfig;
    }

    public TNTunnelConfig getTunnelConfig() {
        return tunnelConfig;
    }

    public int getCompressType() {
        return tunnelConfig.compressType;
    }

    public SecureProtocol getProtocolCodec() {
        return getSecureProtocol();
    }

    public byte getTimingStage() {
        return 0;
    }

    /**
     * A stage of a request's packing took costNanos.
     */
    public void recordTiming(TNRequest request, C connection, long costNanos, int count, byte stage) {
        Log.d(TAG, "request " + request.id + " stage " + stage + " took " + costNanos + "ns");
    }

    /**
     * A compress manager turned compression off after an encoding failure.
     */
    public void onCompressDisabled() {
        Log.i(TAG, "compression disabled");
    }

    @Override
    public Packer<C, TNRequest, BinarySPackage> createPacker() {
        return new TNTunnelPacker<>(this);
    }
}
