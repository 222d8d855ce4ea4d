// Stand-in for the long-connection push SDK's tunnel state listener.
package com.dianping.sdk.pike;

public interface TunnelStateListener {
    void onTunnelReady();

    void onTunnelClosed();
}
