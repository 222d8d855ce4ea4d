/*
 * Callbacks for when a debugger connection opens or closes.
 */
package com.dianping.picassocontroller.debug;

public interface DebuggerConnectionListener {
    void onConnected();
    void onDisconnected();
}
