package com.dianping.sdk.pike;

import com.dianping.sdk.pike.service.RawClient;

/**
 * The push SDK's global state: the app's context, version and device id source, the debug and
 * environment switches, and the listeners of the tunnel's state.
 */
public final class PikeGlobal {
    private static volatile boolean debug;
    private static volatile boolean testEnv;
    private static final java.util.List<TunnelStateListener> TUNNEL_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static volatile boolean previewEnv;
    private static volatile android.content.Context context;
    private static volatile int appVersionCode;
    private static volatile UnionIdCallback unionIdCallback;

    private PikeGlobal() {
    }

    /**
     * The app's device id, asked for when the SDK needs it (it may be empty at init).
     */
    public interface UnionIdCallback {
        String unionId();
    }

    /**
     * Keeps the app context, the app's version code and the device id source; a client's start
     * connects.
     */
    public static void init(android.content.Context ctx, int versionCode, UnionIdCallback callback) {
        context = ctx;
        appVersionCode = versionCode;
        unionIdCallback = callback;
    }

    public static android.content.Context context() {
        return context;
    }

    public static String unionId() {
        UnionIdCallback callback = unionIdCallback;
        return callback == null ? null : callback.unionId();
    }

    public static void setPreviewEnv(boolean on) {
        previewEnv = on;
    }

    public static boolean isPreviewEnv() {
        return previewEnv;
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
     * Adds a tunnel state listener, told the state at once and at each change.
     *
     * @param bizId the business whose tunnel to watch, null for the shared tunnel (there is one)
     */
    public static void addTunnelStateListener(String bizId, TunnelStateListener listener) {
        if (listener == null) {
            return;
        }
        TUNNEL_LISTENERS.add(listener);
        if (RawClient.getInstance().isConnected()) {
            listener.onTunnelReady();
        } else {
            listener.onTunnelClosed();
        }
    }

    /**
     * Called by the connection as it comes up or goes down.
     */
    public static void notifyTunnelState(boolean ready) {
        for (TunnelStateListener listener : TUNNEL_LISTENERS) {
            if (ready) {
                listener.onTunnelReady();
            } else {
                listener.onTunnelClosed();
            }
        }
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
