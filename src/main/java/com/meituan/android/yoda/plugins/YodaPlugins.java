package com.meituan.android.yoda.plugins;

import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.util.Consts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hooks the host registers for the verification SDK (device fingerprint, server environment),
 * and the server base URL that follows from the environment. Each registration is an event that
 * the registered event callbacks hear (the network helper re-reads its settings on it).
 */
public class YodaPlugins {

    private static final YodaPlugins INSTANCE = new YodaPlugins();

    private volatile FingerPrintHook fingerPrintHook;
    private volatile NetEnvHook netEnvHook;
    private volatile String serverUrl;
    private final List<IEventCallback> eventCallbacks = new CopyOnWriteArrayList<>();

    public static YodaPlugins getInstance() {
        return INSTANCE;
    }

    public void registerFingerPrintHook(FingerPrintHook hook) {
        this.fingerPrintHook = hook;
        notifyEvent();
    }

    public void registerNetEnvHook(NetEnvHook hook) {
        this.netEnvHook = hook;
        notifyEvent();
    }

    public void registerEventCallback(IEventCallback callback) {
        if (callback != null) {
            eventCallbacks.add(callback);
        }
    }

    /**
     * Points the SDK at a verification server of its own (a server on this machine, in tests); null
     * goes back to the server of the environment.
     */
    public void setServerUrl(String url) {
        serverUrl = url == null || url.endsWith("/") ? url : url + "/";
        notifyEvent();
    }

    public FingerPrintHook getFingerPrintHook() {
        return fingerPrintHook;
    }

    public NetEnvHook getNetEnvHook() {
        return netEnvHook;
    }

    /**
     * The set server URL, else the one of the host's environment: 2 stage, 3 dev, 5 test, anything
     * else (1 production, 4 beta) production. Ends in "/".
     */
    public String getBaseUrl() {
        String url = serverUrl;
        if (url != null) {
            return url;
        }
        int env = netEnvHook == null ? 1 : netEnvHook.getNetEnv();
        switch (env) {
            case 2:
                return Consts.STAGE_BASE_URL;
            case 3:
                return Consts.DEV_BASE_URL;
            case 5:
                return Consts.TEST_BASE_URL;
            default:
                return Consts.BASE_URL;
        }
    }

    private void notifyEvent() {
        for (IEventCallback callback : eventCallbacks) {
            callback.onEvent();
        }
    }
}
