/*
 * Measures how long the connection takes to open: connect records the wall-clock start and hands
 * over to the subclass's doConnect, and the subclass calls markOpened once the socket is open,
 * which turns that start time into the delay.
 */
package com.dianping.nvtunnelkit.conn;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * One connection of a tunnel to one address. Its socket reports through the hooks below.
 */
public abstract class NvConnection {
    private final ConnectionConfig connectionConfig;
    private final SocketAddress address;
    private volatile long connectStart;
    /**
     * Stays -1 until markOpened, its only writer, runs.
     */
    private volatile int delay = -1;

    public NvConnection(ConnectionConfig connectionConfig, SocketAddress address) {
        this.connectionConfig = connectionConfig;
        this.address = address;
    }

    public ConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }

    public SocketAddress getAddress() {
        return address;
    }

    /**
     * Milliseconds from connect to the connection opening; -1 until it opened.
     */
    public int getDelay() {
        return delay;
    }

    /**
     * Always 1 unless a subclass overrides it; TNTunnel switches to another connected connection
     * only on a strictly higher score, so with equal scores it keeps the first connected one it
     * meets.
     */
    public double computeNetworkScore() {
        return 1;
    }

    public void connect() throws IOException {
        connectStart = System.currentTimeMillis();
        doConnect();
    }

    protected void markOpened() {
        delay = (int) (System.currentTimeMillis() - connectStart);
    }

    protected abstract void doConnect() throws IOException;

    public abstract boolean isConnected();

    public abstract void close();

    protected abstract void onActive();

    protected abstract void onInactive();

    protected abstract void onReceiveMessage(String message);

    protected abstract void onSocketError(Throwable error);

    protected abstract void onStatusCode(int status);
}
