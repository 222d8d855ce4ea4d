package com.dianping.nvtunnelkit.nio;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One selector thread for every NIO socket. A channel is registered with the interests its socket
 * wants and the socket as the delegate of its events: a finished connect, and each time data is
 * readable, reach the delegate's onConnectSuccess (the socket then tells its connection to read); a
 * read interest stays until the socket closes. A failed connect goes to onError, a channel found
 * closed to onClosed.
 */
public class NIOSelectorHelper {
    private static final String TAG = LogTagUtils.buildTag("NIOSelectorHelper");
    private static volatile NIOSelectorHelper instance;

    private final Selector selector;
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final Thread thread;

    /**
     * The selector is shared, so the config of the first socket does not shape it.
     */
    public static NIOSelectorHelper getInstance(ConnectionConfig config) {
        if (instance == null) {
            synchronized (NIOSelectorHelper.class) {
                if (instance == null) {
                    instance = new NIOSelectorHelper();
                }
            }
        }
        return instance;
    }

    private NIOSelectorHelper() {
        try {
            selector = Selector.open();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "nvtunnelkit-nio");
        thread.setDaemon(true);
        thread.start();
    }

    public SocketChannel connect(SocketAddress address) throws IOException {
        SocketChannel channel = SocketChannel.open();
        try {
            channel.configureBlocking(false);
            channel.connect(address);
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        return channel;
    }

    /**
     * Adds the interest ops for the channel; on the selector thread at once, from any other thread
     * on its next turn.
     */
    public void register(final SocketChannel channel, final int ops, final NIOSelectorDelegate delegate)
            throws ClosedChannelException {
        if (channel == null || !channel.isOpen()) {
            throw new ClosedChannelException();
        }
        if (Thread.currentThread() == thread) {
            doRegister(channel, ops, delegate);
            return;
        }
        pending.add(new Runnable() {
            @Override
            public void run() {
                doRegister(channel, ops, delegate);
            }
        });
        selector.wakeup();
    }

    private void doRegister(SocketChannel channel, int ops, NIOSelectorDelegate delegate) {
        if (!channel.isOpen()) {
            delegate.onClosed();
            return;
        }
        try {
            SelectionKey key = channel.keyFor(selector);
            int interest = key == null || !key.isValid() ? ops : key.interestOps() | ops;
            if ((interest & SelectionKey.OP_CONNECT) != 0 && channel.isConnected()) {
                // Connected at once (a loopback peer): no connect event will come.
                interest &= ~SelectionKey.OP_CONNECT;
                channel.register(selector, interest, delegate);
                delegate.onConnectSuccess();
                return;
            }
            channel.register(selector, interest, delegate);
        } catch (ClosedChannelException | CancelledKeyException e) {
            delegate.onClosed();
        }
    }

    private void loop() {
        while (true) {
            try {
                selector.select();
                Runnable task;
                while ((task = pending.poll()) != null) {
                    task.run();
                }
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    handle(key);
                }
            } catch (Throwable e) {
                Logger.logThrowable(TAG, e);
            }
        }
    }

    private void handle(SelectionKey key) {
        NIOSelectorDelegate delegate = (NIOSelectorDelegate) key.attachment();
        SocketChannel channel = (SocketChannel) key.channel();
        try {
            if (!key.isValid()) {
                delegate.onClosed();
                return;
            }
            if (key.isConnectable()) {
                try {
                    channel.finishConnect();
                } catch (IOException e) {
                    key.cancel();
                    delegate.onError(e);
                    return;
                }
                key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
                delegate.onConnectSuccess();
                return;
            }
            if (key.isReadable()) {
                delegate.onConnectSuccess();
            }
        } catch (CancelledKeyException e) {
            delegate.onClosed();
        } catch (Throwable e) {
            delegate.onError(e);
        }
    }
}
