/*
 * Reads the shared location cache for a caller and returns it only when a check-only permission
 * query yields -13. Any other result makes the proxy clear its memory cache. getLocationOrLoad
 * retries once after refreshing memory from local storage. init runs that same refresh once on a
 * background thread.
 */
package com.meituan.android.privacy.locate.proxy;

import android.content.Context;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.cache.LocationCacheProxy;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.android.jarvis.Jarvis;

public class MtLocationCacheImpl implements IMtLocationCache {
    private static final String READER_THREAD_NAME = "location_cache_reader";
    /**
     * Volatile so that the unsynchronized first check in init sees a value set by another thread.
     */
    private volatile boolean initialized;

    private static volatile MtLocationCacheImpl instance;

    public static MtLocationCacheImpl getInstance() {
        if (instance == null) {
            synchronized (MtLocationCacheImpl.class) {
                if (instance == null) {
                    instance = new MtLocationCacheImpl();
                }
            }
        }
        return instance;
    }

    private MtLocationCacheImpl () {}

    @Override
    public MtLocation getLocation(String caller) {
        MtLocation mtLocation = LocationCacheProxy.getInstance().getCache(caller);
        if (mtLocation == null) {
            return null;
        }
        // Without a permission guard no cached location is returned, even when one exists.
        IPermissionGuard guard = Privacy.createPermissionGuard();
        if (guard == null) {
            return null;
        }
        // 仅检查权限，结果为 -13 时才返回缓存
        int ret = guard.checkPermission(null, "Locate.once", "__checkOnly");
        // A failed check also asks the proxy to drop its memory cache, not just this caller's
        // result.
        if (ret != -13) {
            /* 检查未通过，清理内存缓存 */
            LocationCacheProxy.getInstance().clearMemCache();
            return null;
        }
        return mtLocation;
    }

    @Override
    public MtLocation getLocationOrLoad(String caller, Context context) {
        MtLocation mtLocation = getLocation(caller);
        if (mtLocation != null) {
            return mtLocation;
        }
        // The reload runs on the calling thread, and the second read goes through the same
        // permission check.
        LocationCacheProxy.getInstance().updateMemCacheFromLocal(context);
        return getLocation(caller);
    }

    @Override
    public void init(final Context context) {
        if (initialized) {
            return;
        }
        synchronized (this) {
            if (initialized) {
                return;
            }
            // The flag is set before the thread starts, so the load is started at most once even
            // if it fails.
            initialized = true;
            Jarvis.newThread(READER_THREAD_NAME, new Runnable() {
                @Override
                public void run() {
                    LocationCacheProxy.getInstance().updateMemCacheFromLocal(context);
                }
            }).start();
        }
    }
}
