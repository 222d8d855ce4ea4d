/*
 * Caches the integer network type from one NetworkInfoHelper and asks it again only when more than
 * the CatGlobalConfig interval, in milliseconds, has passed since the last read. A lazily created
 * process-wide instance serves every caller.
 */
package com.dianping.monitor;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * NetWorkType cache class.
 * Re-reads the network type only after the configured interval has passed.
 */
@Deprecated
public class NetWorkTypeCache {

    private final NetworkInfoHelper networkInfoHelper;

    private final AtomicLong lastCheckTime;

    private final AtomicInteger cachedNetworkType;

    private volatile static NetWorkTypeCache instance;

    private NetWorkTypeCache(Context appContext) {
        // A null context is passed on as null, and the helper then reports TYPE_UNKNOWN.
        this.networkInfoHelper = new NetworkInfoHelper(appContext != null ? appContext.getApplicationContext() : null);
        // A start time of 0 makes the first getNetworkType call refresh for any interval below the
        // current epoch time.
        this.lastCheckTime = new AtomicLong(0);
        this.cachedNetworkType = new AtomicInteger(NetworkInfoHelper.TYPE_UNKNOWN);
    }

    /**
     * Double-checked locking on the volatile field builds one instance; only the first caller's
     * context is used and later arguments are ignored.
     */
    public static NetWorkTypeCache getInstance(Context appContext) {
        if (instance == null) {
            synchronized (NetWorkTypeCache.class) {
                if (instance == null) {
                    instance = new NetWorkTypeCache(appContext);
                }
            }
        }
        return instance;
    }

    public int getNetworkType() {
        long now = System.currentTimeMillis();
        // With a 5000 ms interval and a last check at 10000, a call at 14000 returns the cached
        // value, while a call at 15001 queries the helper and stores 15001.
        if (now - this.lastCheckTime.get() > CatGlobalConfig.getNetworkTypeCacheInterval()) {
            this.cachedNetworkType.set(this.networkInfoHelper.getNetworkType());
            this.lastCheckTime.set(now);
        }
        return cachedNetworkType.get();
    }
}
