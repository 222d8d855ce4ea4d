package com.dianping.sdk.pike.service;

import android.content.Context;

import com.dianping.nvnetwork.tnold.TNBaseTunnel;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.TNRequest;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.sdk.pike.packet.Packet;

/**
 * The pike tunnel: the TN tunnel whose requests PikePacker frames as pike binary packets.
 */
public class PikeTunnel extends TNBaseTunnel<PikeConnection> {

    /**
     * Told what becomes of the packets handed to the tunnel service, and of each packet the server
     * sends.
     */
    public interface Callback {
        void onPacketSent(Packet packet);

        void onPacketFailed(Packet packet, Throwable error);

        void onPacketReceived(Packet packet);
    }

    public PikeTunnel(Context context, TunnelConfig config, AddressDelegate delegate) {
        super(context, config, delegate);
    }

    @Override
    public Packer<PikeConnection, TNRequest, BinarySPackage> createPacker() {
        return new PikePacker(this);
    }
}
