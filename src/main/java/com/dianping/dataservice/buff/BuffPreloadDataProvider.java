/*
 * Process-wide holder for one IBuffPreloadDataProvider. getProvider yields null before setProvider
 * is called or after clearProvider.
 */
package com.dianping.dataservice.buff;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 主要用于获取预加载的数据
 */
public class BuffPreloadDataProvider {

    private IBuffPreloadDataProvider provider;

    private BuffPreloadDataProvider() {
    }

    public static BuffPreloadDataProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the singleton is created
     * lazily and only once; JVM class initialisation guards concurrent first calls.
     */
    private static final class InstanceHolder {
        private static final BuffPreloadDataProvider INSTANCE = new BuffPreloadDataProvider();
    }

    public void setProvider(@NonNull IBuffPreloadDataProvider provider) {
        this.provider = provider;
    }

    public void clearProvider() {
        this.provider = null;
    }

    @Nullable
    public IBuffPreloadDataProvider getProvider() {
        return provider;
    }
}
