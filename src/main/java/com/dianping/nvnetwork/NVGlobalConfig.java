package com.dianping.nvnetwork;

/**
 * The network library's global switches: whether the activities' lifecycle moves it into and out
 * of background mode, and how long a tunnel's close waits (ms) before it applies; and the
 * listener told when the tunnel switch changes.
 */
public class NVGlobalConfig {
    private static final NVGlobalConfig INSTANCE = new NVGlobalConfig();

    public volatile boolean lifecycleBackgroundEnabled;
    private volatile long tunnelSwitchDelay;

    public static NVGlobalConfig instance() {
        return INSTANCE;
    }

    public long getTunnelSwitchDelay() {
        return tunnelSwitchDelay;
    }

    public interface TunnelSwitchChangeListener {
        void onTunnelSwitchChanged(boolean closeTunnel);
    }
}
