/*
 * Declares the socket operations a tunnel uses: connect, read with a timeout, write, sendTo with a
 * request id, and close, along with state and diagnostic queries; events come back through the
 * Callback passed to setCallback.
 */
package com.dianping.nvtunnelkit.kit;

import com.dianping.nvtunnelkit.conn.ConnectionConfig;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public interface SocketKitDelegate {

    void setState(int state);

    int read(ByteBuffer buffer, int timeout) throws IOException;

    void close() throws IOException;

    JSONObject getInfoJson();

    void sendTo(long requestId, SocketAddress address, ByteBuffer data) throws IOException;

    String getHost();

    void setCallback(Callback callback);

    boolean isConnected();

    void connect(long requestId, SocketAddress address) throws IOException;

    String getStateName(int state);

    int write(ByteBuffer data) throws IOException;


    /**
     * Receives errors, connection changes, status codes and text messages, and returns a
     * ConnectionConfig when asked.
     */
    interface Callback {
        void onError(Throwable error);

        void onConnectionChanged(boolean connected);

        void onStatus(int status);

        ConnectionConfig getConfig();

        void onMessage(String message);
    }
}
