/*
 * Chooses, once per process, which location manager and cache implementations the module uses,
 * based on a switch read from LocationCacheProxy when the singleton is first built. With the
 * switch on, both come from this package. With it off, the manager is LocationCacheManager and no
 * cache is offered.
 */
package com.meituan.android.privacy.locate.proxy;

import android.content.Context;

import com.meituan.android.common.locate.cache.LocationCacheProxy;
import com.meituan.android.privacy.locate.LocationCacheManager;
import com.meituan.android.privacy.locate.LogUtil;
import com.sankuai.common.utils.ProcessUtils;

/**
 * <p>内部使用的定位代理类，根据 horn 开关选择实现</p>
 */
public class MtLocationProxy {
    private MtLocationProxy() {
        // The switch is read only here, so later changes to it do not affect an instance that
        // already exists.
        boolean isHornEnabled = LocationCacheProxy.getInstance().isHornEnabled();
        locationManager = isHornEnabled ? LocationCacheManagerImpl.getInstance() : LocationCacheManager.getInstance();
        locationCache = isHornEnabled ? MtLocationCacheImpl.getInstance() : null;
        LogUtil.log("isHornEnabled:" + isHornEnabled + " processName:" + ProcessUtils.getCurrentProcessName());
    }

    private final ILocationManager locationManager;
    private final IMtLocationCache locationCache;

    private static volatile MtLocationProxy instance;

    public static MtLocationProxy getInstance() {
        if (instance == null) {
            synchronized (MtLocationProxy.class) {
                if (instance == null) {
                    instance = new MtLocationProxy();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化定位缓存
     */
    public static void init(Context ctx) {
        // Static and separate from getInstance: it only initializes LocationCacheProxy and does
        // not build this singleton.
        LocationCacheProxy.init(ctx);
    }

    /**
     * horn 关闭时返回 null
     */
    public IMtLocationCache getLocationCache() {
        return locationCache;
    }

    /**
     * 根据 horn 开关返回对应实现
     */
    public ILocationManager getLocationManager() {
        return locationManager;
    }
}
