// Stand-in for the long-connection network SDK's global settings: context, app id, device id source and switches,
// and the tunnel's state as the calls through it (NVNetworkCallFactory) find it.
package com.dianping.nvnetwork;

import android.content.Context;

public final class NVGlobal {
    private static volatile Context context;
    private static volatile int appId;
    private static volatile UnionidCallback unionidCallback;
    private static volatile boolean debug;
    /**
     * System.nanoTime at init.
     */
    public static volatile long initTimeStamp;
    private static volatile boolean backgroundMode;
    private static volatile boolean init;
    private static volatile String debugTunnelHost;
    private static volatile int debugTunnelPort;
    private static volatile long configRefreshTime;

    private NVGlobal() {
    }

    public interface UnionidCallback {
        String unionid();
    }

    public static void init(Context ctx, int id, UnionidCallback callback) {
        context = ctx != null && ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = id;
        unionidCallback = callback;
        initTimeStamp = System.nanoTime();
        init = true;
    }

    private static volatile com.dianping.monitor.MonitorService monitorService;

    /**
     * The monitor the network SDK reports its requests to, under the app id given to init.
     */
    public static com.dianping.monitor.MonitorService monitorService() {
        if (monitorService == null) {
            synchronized (NVGlobal.class) {
                if (monitorService == null) {
                    monitorService = new com.dianping.monitor.impl.BaseMonitorService(context, appId) {
                        @Override
                        public String getCommand(String url) {
                            return url;
                        }
                    };
                }
            }
        }
        return monitorService;
    }

    public static boolean isInit() {
        return init;
    }

    public static Context context() {
        return context;
    }

    /**
     * The app's version name, null before init or if the package manager does not know it.
     */
    public static String appVersion() {
        Context ctx = context;
        if (ctx == null) {
            return null;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int appId() {
        return appId;
    }

    public static String unionid() {
        UnionidCallback callback = unionidCallback;
        return callback == null ? null : callback.unionid();
    }

    public static boolean debug() {
        return debug;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void setBackgroundMode(boolean background) {
        backgroundMode = background;
    }

    /**
     * Background mode as the activities' lifecycle sets it.
     */
    public static void setBackgroundModeInner(boolean background) {
        backgroundMode = background;
    }

    public static boolean isBackgroundMode() {
        return backgroundMode;
    }

    private static volatile int tunnelRtt = -1;

    /**
     * State of the long-connection tunnel: 1 (open) when the last call reached it, else 0 (closed).
     */
    public static int tunnelStatus() {
        return tunnelRtt >= 0 ? 1 : 0;
    }

    public static int sharkTunnelStatus() {
        return tunnelStatus();
    }

    /**
     * Round-trip time of the tunnel connection in ms (its connect, at the last call); -1 when it is closed.
     */
    public static int tunnelBestConnRtt() {
        return tunnelRtt;
    }

    /**
     * The tunnel's state after a call: the ms its connect took, or -1 when it could not be reached.
     */
    public static void tunnelReached(int rttMs) {
        tunnelRtt = rttMs;
    }

    /**
     * Keeps the tunnel address a debug build asks for; no tunnel is opened here.
     */
    public static void debugTunnelAddress(String host, int port) {
        debugTunnelHost = host;
        debugTunnelPort = port;
    }

    public static String debugTunnelHost() {
        return debugTunnelHost;
    }

    public static int debugTunnelPort() {
        return debugTunnelPort;
    }

    /**
     * Notes a config refresh; there is no config server here, so the settings stay as they are.
     */
    public static void refreshConfig(boolean force) {
        configRefreshTime = System.currentTimeMillis();
    }

    public static void refreshConfig() {
        refreshConfig(false);
    }

    private static volatile boolean wnsDisabled;
    private static volatile int forceTunnel;
    private static volatile boolean multiProcessSupport;

    /**
     * Turns the WNS channel off (true) or on; only the tunnel is used then.
     */
    public static void disableWns(boolean disable) {
        wnsDisabled = disable;
    }

    /**
     * Pins requests to one tunnel type (0: the SDK chooses).
     */
    public static void setForceTunnel(int tunnel) {
        forceTunnel = tunnel;
    }

    public static void setMultiProcessSupport(boolean support) {
        multiProcessSupport = support;
    }

    /**
     * The settings a network diagnosis reports, one "key: value" per line.
     */
    public static String diagnosisInfo() {
        return "appId: " + appId + "\ninit: " + init + "\nbackground: " + backgroundMode + "\ntunnel: " + tunnelStatus()
                + "\nforceTunnel: " + forceTunnel + "\nwnsDisabled: " + wnsDisabled + "\nmultiProcess: " + multiProcessSupport
                + "\nconfigRefreshTime: " + configRefreshTime;
    }

    private static volatile int debugErrorPercent;
    private static volatile int debugDelay;

    /**
     * Keeps the share of requests a debug build wants failed, in percent; there are no tunnel requests here.
     */
    public static void debugErrorPercent(int percent) {
        debugErrorPercent = percent;
    }

    /**
     * Keeps the delay in ms a debug build wants added to each request.
     */
    public static void debugDelay(int delayMs) {
        debugDelay = delayMs;
    }

    public static int debugErrorPercent() {
        return debugErrorPercent;
    }

    public static int debugDelay() {
        return debugDelay;
    }
}
