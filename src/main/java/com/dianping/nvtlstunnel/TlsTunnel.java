/*
 * Tunnel adapter for the TLS channel that supplies the flag byte and links each new connection
 * back to itself. It also builds the packer and unpacker that convert between
 * TlsSPackage/TlsRPackage and the kit's SPackage/RPackage. Every data, send and error callback is
 * checked with TlsUtils before it is passed to the base adapter. The constructor wires the base
 * adapter through initialize with a BaseTunnelKit and a HolderDelegate. With TlsUtils as written,
 * every check returns false, so each callback reaches the base class.
 */
package com.dianping.nvtlstunnel;

import android.content.Context;

import com.dianping.nvtunnelkit.codec.Packer;
import com.dianping.nvtunnelkit.codec.UnPacker;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.exception.SendException;
import com.dianping.nvtunnelkit.kit.AddressDelegate;
import com.dianping.nvtunnelkit.kit.BaseTunnelKit;
import com.dianping.nvtunnelkit.kit.NvTunnelCoreBaseAdapter;
import com.dianping.nvtunnelkit.kit.RPackage;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.kit.TunnelConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class TlsTunnel<C extends TlsConnection> extends NvTunnelCoreBaseAdapter<C, TlsSPackage, TlsRPackage, SPackage, RPackage> {

    /**
     * Public flag byte that defaultFlag reports for this tunnel.
     */
    public static final byte tunnelType = 0x01;

    @Override
    protected byte defaultFlag() {
        return tunnelType;
    }

    @Override
    public C createConnection(ConnectionConfig connectionConfig, SocketAddress socketAddress) {
        // This holds only if the base class creates a C for this tunnel.
        C tlsConnection = super.createConnection(connectionConfig, socketAddress);
        // The link is set before the connection is returned, so the caller receives a connection
        // already tied to this tunnel.
        tlsConnection.setTunnel(this);
        return tlsConnection;
    }

    @Override
    public void onData(TlsRPackage packet, C connection, int flags) {
        // The check runs before any base handling, so an ignorable packet never reaches the base
        // onData.
        if (TlsUtils.isIgnorableInbound(packet)) {
            return;
        }
        super.onData(packet, connection, flags);
    }

    @Override
    public void onSendError(TlsSPackage packet, SendException error) {
        // The outbound hooks below follow one pattern: an ignorable package stops here, and the
        // base hook is not called.
        if (TlsUtils.isIgnorableOutbound(packet)) {
            return;
        }
        super.onSendError(packet, error);
    }

    @Override
    public void onPacketSent(TlsSPackage packet, C connection) {
        if (TlsUtils.isIgnorableOutbound(packet)) {
            return;
        }
        super.onPacketSent(packet, connection);
    }

    @Override
    public void onWriteError(TlsSPackage packet, SendException error) {
        if (TlsUtils.isIgnorableOutbound(packet)) {
            return;
        }
        super.onWriteError(packet, error);
    }

    @Override
    public boolean canSend(TlsSPackage packet, C connection) {
        // Returning false here, instead of only skipping the base call, tells the caller not to
        // send an ignorable package.
        if (TlsUtils.isIgnorableOutbound(packet)) {
            return false;
        }
        return super.canSend(packet, connection);
    }

    @Override
    public void onPacketEnqueued(TlsSPackage packet) {
        if (TlsUtils.isIgnorableOutbound(packet)) {
            return;
        }
        super.onPacketEnqueued(packet);
    }

    @Override
    public void onPacketWriting(TlsSPackage packet, C connection) {
        if (TlsUtils.isIgnorableOutbound(packet)) {
            return;
        }
        super.onPacketWriting(packet, connection);
    }


    @Override
    public void onException(Throwable throwable) {
        // Both error hooks filter in the same way, so an error judged ignorable is reported
        // through neither of them.
        if (TlsUtils.isIgnorableError(throwable)) {
            return;
        }
        super.onException(throwable);
    }

    @Override
    public void onError(Throwable throwable) {
        if (TlsUtils.isIgnorableError(throwable)) {
            return;
        }
        super.onError(throwable);
    }

    @Override
    public Packer<C, TlsSPackage, SPackage> createPacker() {
        // Each call makes a new packer that holds this tunnel.
        return new TlsPacker<C>(this);
    }

    @Override
    public UnPacker<C, RPackage, TlsRPackage> createUnPacker() {
        return new TlsUnPacker<C>(this);
    }

    private static final String TAG = LogTagUtils.buildTag("TlsTunnel");

    public TlsTunnel(Context context, TunnelConfig tunnelConfig, AddressDelegate addressDelegate) {
        super();
        // Kit and delegate go to the base adapter once, here. The delegate's transform ignores its
        // packet and wraps its own one-byte buffer, so each TlsTunnel has its own buffer, unlike
        // the static one in TlsTransmitter.
        initialize(new BaseTunnelKit<>(context, tunnelConfig, addressDelegate),
                new HolderDelegate<SPackage, TlsSPackage>() {
                    // Shared one-byte placeholder standing in for each outgoing package.
                    final ByteBuffer placeholderBuffer = ByteBuffer.allocate(1);

                    @Override
                    public SPackage transform(TlsSPackage packet) {
                        return SPackage.wrap(placeholderBuffer);
                    }
                });
    }
}
