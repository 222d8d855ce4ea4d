package com.sankuai.xm.base;

import android.content.Context;

import com.sankuai.xm.network.setting.EnvType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's environment: the application context, app id, server environment and dy value, set once
 * at init and read by every module.
 */
public class EnvContext {

    private static final EnvContext INSTANCE = new EnvContext();

    private volatile Context context;
    private short appId;
    private EnvType envType = EnvType.ENV_RELEASE;
    private long dy;
    // Extension providers of the host app, by the interface they provide.
    private final Map<Class<?>, Object> providers = new ConcurrentHashMap<>();

    public static EnvContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /** Keeps the application context of the given one. */
    public EnvContext setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    public short getAppId() {
        return appId;
    }

    public EnvContext setAppId(short appId) {
        this.appId = appId;
        return this;
    }

    public EnvContext setEnvType(EnvType envType) {
        this.envType = envType;
        return this;
    }

    public EnvContext setDy(long dy) {
        this.dy = dy;
        return this;
    }

    /** The provider registered for the interface, or null when the host app gave none. */
    @SuppressWarnings("unchecked")
    public <T> T getProvider(Class<T> providerClass) {
        return (T) providers.get(providerClass);
    }
}
