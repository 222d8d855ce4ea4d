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
    /**
     * The unit of the bitrates a request's status reports; 0 until configured.
     */
    private volatile int bitrateUnit;

    public static NVGlobalConfig getInstance() {
        return INSTANCE;
    }

    public int getBitrateUnit() {
        return bitrateUnit;
    }

    /**
     * Who the requests' statuses are traced for: the app's union id.
     */
    public String getIdentity() {
        return NVGlobal.unionid();
    }

    public boolean isDebug() {
        return NVGlobal.debug();
    }

    public long getTunnelSwitchDelay() {
        return tunnelSwitchDelay;
    }

    public interface TunnelSwitchChangeListener {
        void onTunnelSwitchChanged(boolean closeTunnel);
    }
}
