/*
 * Lets secure-handshake data travel over a TN connection through the SocketSecureCell interface.
 * writeSecure turns the protocol data into bytes through the helper, wraps and encodes them as a
 * binary package, and sends the result on the connection. The address and connected checks read
 * the connection's own state, while reading and message notification do nothing here.
 */
package com.dianping.nvnetwork.tnold;

import android.os.Message;

import com.dianping.nvbinarytunnel.BinaryPacker;
import com.dianping.nvbinarytunnel.BinarySPackage;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvtunnelkit.kit.SPackage;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class TNV2SocketSecureCell implements SocketSecureCell {
    private static final String TAG = LogTagUtils.buildTag("TNV2SocketSecureCell");

    private final TNBaseConnection connection;
    private final TNSecureManagerHelper secureManagerHelper;


    public TNV2SocketSecureCell(TNBaseConnection connection, TNSecureManagerHelper secureManagerHelper) {
        this.connection = connection;
        this.secureManagerHelper = secureManagerHelper;
    }


    @Override
    public InetAddress getSecureSocketAddress() {
        SocketAddress addr = connection.getAddress();
        // Any address that is not an InetSocketAddress yields null rather than an exception.
        if (addr instanceof  InetSocketAddress) {
            return ((InetSocketAddress) addr).getAddress();
        }
        return null;
    }

    @Override
    public boolean writeSecure(SecureProtocolData securePackage) {
        Logger.i(TAG, "writeSecure...");
        // Every Throwable from conversion, encoding or sending is logged and reported as false, so
        // callers learn of failure only from the return value.
        try {
            BinarySPackage pg = BinarySPackage.wrap2(secureManagerHelper.toByteBuffer(securePackage));
            ByteBuffer buffer = BinaryPacker.encode(pg);
            SPackage sPackage = SPackage.wrap(buffer);
            connection.sendPackage(sPackage);
            return true;
        } catch (Throwable e) {
            Logger.error(TAG, "writeSecure err.", e);
            return false;
        }
    }

    @Override
    public void readSecure(SocketSecureCell listener) {

    }


    @Override
    public void notifyMessage(Message msg) {
        // empty
    }

    @Override
    public boolean isSocketConnected() {
        // A connection that connected but has since closed counts as not connected.
        return connection.isConnected() && !connection.isClosed();
    }
}
