/*
 * Binary framing tunnel layered over a TlsTunnel. It supplies the packer and unpacker for this
 * layer and attaches itself to each connection it creates. The enabled switch decides whether
 * those codecs frame data or pass buffers through, and mode supplies the index byte written into
 * each outgoing frame. getMaxFrameSize caps the body size for the per-connection parsers.
 */
package com.dianping.nvbinarytunnel;

import android.content.Context;

import com.dianping.nvtlstunnel.TlsRPackage;
import com.dianping.nvtlstunnel.TlsSPackage;
import com.dianping.nvtlstunnel.TlsTunnel;
import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class BinaryTunnel<C extends BinaryConnection>
        extends NvTunnelCoreBaseAdapter<C, BinarySPackage, BinaryRPackage, TlsSPackage, TlsRPackage> {

    public static final byte TUNNEL_TYPE = 2;
    private int mode;
    private boolean enabled;

    /**
     * Types 0, 1 and 2 have encoders in BinaryPacker, while 3 to 5 yield its empty buffer; the
     * parser accepts only 0 and 2. FRAME_TYPE_ONE and FRAME_TYPE_TWO also serve as byte counts in
     * buffer sizes.
     */
    public static final int FRAME_TYPE_ZERO = 0;
    public static final int FRAME_TYPE_ONE = 1;
    public static final int FRAME_TYPE_TWO = 2;
    public static final int FRAME_TYPE_THREE = 3;
    public static final int FRAME_TYPE_FOUR = 4;
    public static final int FRAME_TYPE_FIVE = 5;

    public BinaryTunnel(Context context, TunnelConfig config, AddressDelegate delegate) {
        // The holder delegate maps every binary package to a TLS package over the same one-byte
        // buffer, whatever the input.
        initialize(new TlsTunnel<>(context, config, delegate), new HolderDelegate<TlsSPackage, BinarySPackage>() {

            final ByteBuffer emptyBuffer = ByteBuffer.allocate(BinaryTunnel.FRAME_TYPE_ONE);

            @Override
            public TlsSPackage transform(BinarySPackage localPackage) {
                return TlsSPackage.fromBuffer(emptyBuffer);
            }
        });

    }

    @Override
    protected byte defaultFlag() {
        return TUNNEL_TYPE;
    }

    /**
     * Falls back to 5 * 1024 * 1024 = 5,242,880 bytes when there is no config; otherwise it uses
     * the configured buffer size.
     */
    int getMaxFrameSize() {
        TunnelConfig config = getConfig();
        if (config == null) {
            return 5 * 1024 * 1024;
        }
        return config.getBufferSize();
    }

    @Override
    public C createConnection(ConnectionConfig config, SocketAddress address) {
        // The tunnel is attached before returning, so every connection built here leaves with it
        // set.
        C conn = super.createConnection(config, address);
        conn.setTunnel(this);
        return conn;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * BinaryUnPacker copies mode when it is created, so later changes reach only BinaryPacker,
     * which reads it on each pack.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Read by BinaryPacker.pack and BinaryUnPacker.unpack on every call.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Packer<C, BinarySPackage, TlsSPackage> createPacker() {
        return new BinaryPacker<>(this);
    }

    @Override
    public UnPacker<C, TlsRPackage, BinaryRPackage> createUnPacker() {
        return new BinaryUnPacker<>(this);
    }

    public static final String LOG_TAG = LogTagUtils.buildTag("BinaryTunnel");
}
