// Stand-in for the long-connection push SDK's global state, a push service: runs work once the SDK is
// ready (at once here, there being nothing to wait for) and keeps the debug and test-environment switches.
package com.dianping.sdk.pike;

public final class PikeGlobal {
    private static volatile boolean debug;
    private static volatile boolean testEnv;
    private static final java.util.List<TunnelStateListener> TUNNEL_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    private PikeGlobal() {
    }

    public static void runAfterInit(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    /**
     * Adds a tunnel state listener; the tunnel never comes up here, so it is told it is closed.
     *
     * @param bizId the business whose tunnel to watch, null for the shared tunnel
     */
    public static void addTunnelStateListener(String bizId, TunnelStateListener listener) {
        if (listener == null) {
            return;
        }
        TUNNEL_LISTENERS.add(listener);
        listener.onTunnelClosed();
    }

    public static void setTestEnv(boolean on) {
        testEnv = on;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    public static boolean isDebug() {
        return debug;
    }
}
