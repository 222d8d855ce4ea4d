package com.dianping.picassocontroller.debug;

/**
 * Callback for debugger connection statue
 */
public interface DebuggerStatueListener {
    /**
     * Same as the connection events, plus onFailed.
     */
    void onConnected();

    void onDisconnected();

    void onFailed();
}
