// Told when the push tunnel comes up or goes down.
package com.dianping.sdk.pike;

public interface TunnelStateListener {
    void onTunnelReady();

    void onTunnelClosed();
}
