package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.ConnectionState;
import com.dianping.nvtunnelkit.conn.DataCallback;
import com.dianping.nvtunnelkit.conn.NvConnection;
import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A connection over a socket delegate. When the socket reports activity the connection opens (the
 * first time) and reads what has arrived, each read handed to the tunnel as one RPackage; a read
 * at end of stream, a negative status, or a socket error closes it.
 */
public class TunnelKitConnection extends NvConnection {
    private static final String TAG = LogTagUtils.buildTag("TunnelKitConnection");
    private static final int READ_SIZE = 16 * 1024;

    private final SocketKitDelegate socket;
    private volatile ConnectionState stateListener;
    private final List<Runnable> closeListeners = new CopyOnWriteArrayList<>();
    private volatile DataCallback dataCallback;
    private volatile boolean opened;
    private volatile boolean closed;
    private volatile Throwable error;

    public TunnelKitConnection(ConnectionConfig config, SocketAddress address, SocketKitDelegate socket) {
        super(config, address);
        this.socket = socket;
        socket.setCallback(new SocketKitDelegate.Callback() {
            @Override
            public void onError(Throwable error) {
                onSocketError(error);
            }

            @Override
            public void onConnectionChanged(boolean connected) {
                if (connected) {
                    onActive();
                } else {
                    onInactive();
                }
            }

            @Override
            public void onStatus(int status) {
                onStatusCode(status);
            }

            @Override
            public ConnectionConfig getConfig() {
                return getConnectionConfig();
            }

            @Override
            public void onMessage(String message) {
                onReceiveMessage(message);
                onActive();
            }
        });
    }

    void bind(ConnectionState stateListener, DataCallback dataCallback) {
        this.stateListener = stateListener;
        this.dataCallback = dataCallback;
    }

    /**
     * Runs once when the connection closes (the layers' packers forget it then).
     */
    void addCloseListener(Runnable listener) {
        closeListeners.add(listener);
    }

    @Override
    protected void doConnect() throws IOException {
        socket.connect(0, getAddress());
    }

    public void write(ByteBuffer data) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        socket.write(data);
    }

    @Override
    public boolean isConnected() {
        return opened && !closed && socket.isConnected();
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        onDisconnect();
    }

    protected void onDisconnect() {
        try {
            socket.close();
        } catch (IOException e) {
            Logger.logThrowable(TAG, e);
        }
        for (Runnable closeListener : closeListeners) {
            closeListener.run();
        }
        ConnectionState listener = stateListener;
        if (listener != null) {
            listener.onClose(this);
        }
    }

    @Override
    protected void onActive() {
        if (closed) {
            return;
        }
        if (!opened) {
            opened = true;
            markOpened();
            // Asks the socket to report reads from now on.
            socket.setState(0);
            ConnectionState listener = stateListener;
            if (listener != null) {
                listener.onOpen(this);
            }
        }
        readAvailable();
    }

    @Override
    protected void onInactive() {
        close();
    }

    /**
     * The socket's activity carries no text of its own; onActive reads what arrived.
     */
    @Override
    protected void onReceiveMessage(String message) {
    }

    @Override
    protected void onSocketError(Throwable error) {
        Logger.logThrowable(TAG, error);
        this.error = error;
        close();
    }

    boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Writes a package's bytes straight to the socket, outside the tunnel's layers.
     */
    public void sendPackage(SPackage sPackage) throws IOException {
        write(sPackage.getBuffer());
    }

    /**
     * The connection's state: 0 connecting, 1 open, 2 closed.
     */
    public int getState() {
        return closed ? 2 : opened ? 1 : 0;
    }

    /**
     * The tunnel took this open connection into its pool.
     */
    protected void onAdded() {
    }

    /**
     * The tunnel dropped this connection from its pool.
     */
    protected void onRemoved() {
    }

    /**
     * The socket error that closed this connection, if one did.
     */
    Throwable getError() {
        return error;
    }

    @Override
    protected void onStatusCode(int status) {
        if (status < 0) {
            close();
        }
    }

    private void readAvailable() {
        ByteBuffer buffer = ByteBuffer.allocate(READ_SIZE);
        while (!closed) {
            int read;
            try {
                read = socket.read(buffer, 0);
            } catch (IOException e) {
                onSocketError(e);
                return;
            }
            if (read < 0) {
                close();
                return;
            }
            if (read == 0) {
                return;
            }
            ((Buffer) buffer).flip();
            ByteBuffer data = ByteBuffer.allocate(read);
            data.put(buffer);
            ((Buffer) data).flip();
            ((Buffer) buffer).clear();
            RPackage pkg = new RPackage();
            pkg.setBuffer(data);
            DataCallback callback = dataCallback;
            if (callback != null) {
                try {
                    callback.onData(pkg, this, 0);
                } catch (Exception e) {
                    Logger.logThrowable(TAG, e);
                }
            }
        }
    }
}
