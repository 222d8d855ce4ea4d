/*
 * Callbacks through which a selector reports connect, close and errors and asks about read mode.
 */
package com.dianping.nvtunnelkit.nio;

public interface NIOSelectorDelegate {
    boolean isBlockingRead();

    void onConnectSuccess();

    void onClosed();

    void onError(Throwable exc);
}
