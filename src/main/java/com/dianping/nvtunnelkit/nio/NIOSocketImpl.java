/*
 * Adapts a SocketChannel to SocketKitDelegate, registering itself with NIOSelectorHelper as the
 * channel's NIOSelectorDelegate. connect registers connect interest. onConnectSuccess then
 * registers read interest only in blocking read mode; in other modes, setState and write
 * re-register it each time. Events go to the callback, and traffic is counted in
 * SocketTrafficStatistics. setCallback must run before connect and before any event, since both
 * use its callback and config.
 */
package com.dianping.nvtunnelkit.nio;

import android.os.Build;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.utils.SocketTrafficStatistics;

import java.io.IOException;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.json.JSONObject;

public class NIOSocketImpl implements SocketKitDelegate, NIOSelectorDelegate {
    /**
     * Returned by every write, returned by read when there is no channel, and passed to onStatus
     * on close.
     */
    private static final int UNSET = -1;
    private static final String TAG = "NIOSocketImpl";
    private volatile SocketChannel channel;
    private volatile Callback callback;
    private ConnectionConfig config;

    public NIOSocketImpl() {
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public String getStateName(int state) {
        return null;
    }

    @Override
    public void setState(int aNewState) {
        // The new state is ignored; this only re-registers read interest when read mode is not
        // BLOCKING.
        registerReadInterest(false);
    }

    @Override
    public JSONObject getInfoJson() {
        return null;
    }

    @Override
    public void close() throws IOException {
        if (channel != null) {
            channel.close();
            channel.socket().close();
        }
    }

    @Override
    public void setCallback(Callback ca) {
        callback = ca;
        if (callback != null) {
            config = callback.getConfig();
        }
    }

    @Override
    public void connect(long handle, SocketAddress sa) throws IOException {
        // Uses the config captured by setCallback, so setCallback must come first.
        channel = NIOSelectorHelper.getInstance(config).connect(sa);
        NIOSelectorHelper.getInstance(config).register(channel, SelectionKey.OP_CONNECT, this);
        // TCP_NODELAY is set only on API 24 or later and only for retry configs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (config != null && config.isRetry()) {
                channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
            }
        }
    }

    @Override
    public void onConnectSuccess() {
        if (callback.getConfig().getReadMode() == ConnectionConfig.ReadMode.BLOCKING) {
            // In blocking read mode read interest is registered only here;
            // write never registers it.
            registerReadInterest(true);
        }
        callback.onMessage(null);
    }

    @Override
    public boolean isBlockingRead() {
        return callback.getConfig().getReadMode() == ConnectionConfig.ReadMode.BLOCKING;
    }

    @Override
    public void sendTo(long handle, SocketAddress sa, ByteBuffer bb) throws IOException {

    }

    @Override
    public int write(ByteBuffer bb) throws IOException {
        int sent = 0;
        if (bb != null) {
            // A single channel.write may write fewer bytes than remain, so this loops until the
            // buffer is drained and adds up each partial count.
            do {
                sent += channel.write(bb);
            } while (bb.hasRemaining());
        }

        registerReadInterest(false);

        if (bb != null) {
            // Counts only the bytes actually written by this call.
            SocketTrafficStatistics.addSentBytes(sent);
        }
        // The return is always -1 rather than the byte total.
        return UNSET;
    }

    @Override
    public int read(ByteBuffer bb, int ms) throws IOException {
        int read = UNSET;
        if (channel != null) {
            // A count of 0, or -1 at end of stream, is returned unchanged and not counted.
            read = channel.read(bb);
        }
        // With no channel, -1 is returned.
        if (read > 0) {
            SocketTrafficStatistics.addReceivedBytes(read);
        }
        return read;
    }

    @Override
    public void onClosed() {
        callback.onStatus(UNSET);
    }

    @Override
    public void onError(Throwable exception) {
        callback.onError(exception);
    }

    @Override
    public boolean isConnected() {
        // Also false while a connection is still pending.
        return channel != null && channel.isConnected();
    }

    /**
     * With true, read interest is registered in any mode; with false, only when read mode is not
     * BLOCKING. Failures are logged and swallowed, so write and setState never throw from here.
     */
    private void registerReadInterest(boolean forceBlockingRead) {
        if (forceBlockingRead || callback.getConfig().getReadMode() != ConnectionConfig.ReadMode.BLOCKING) {
            try {
                NIOSelectorHelper.getInstance(config).register(channel, SelectionKey.OP_READ, this);
            } catch (Throwable e) {
                Logger.logThrowable(TAG, e);
            }
        }
    }
}
