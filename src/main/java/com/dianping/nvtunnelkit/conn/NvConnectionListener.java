package com.dianping.nvtunnelkit.conn;

/**
 * Told what becomes of a connection opened on its own (outside a tunnel's pool): ready, closed
 * after it was ready, or failed before it was.
 */
public interface NvConnectionListener<C> {
    void onConnectionClosed(C connection);

    void onConnectionReady(C connection);

    void onConnectionFailed(C connection, Throwable throwable);
}
