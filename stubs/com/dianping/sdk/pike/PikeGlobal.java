// Stand-in for the long-connection push SDK's global state, a push service: runs work once the SDK is
// ready (at once here, there being nothing to wait for) and keeps the debug and test-environment switches.
package com.dianping.sdk.pike;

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
     * Keeps the app context, the app's version code and the device id source; no connection is made here.
     */
    public static void init(android.content.Context ctx, int versionCode, UnionIdCallback callback) {
        context = ctx;
        appVersionCode = versionCode;
        unionIdCallback = callback;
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
