package com.meituan.android.common.horn;

import com.meituan.android.common.horn.extra.lifecycle.ILifecycleService;
import com.meituan.android.common.horn.extra.lifecycle.LifecycleServiceImpl;
import com.meituan.android.common.horn.extra.monitor.IHornMonitorService;
import com.meituan.android.common.horn.extra.sharkpush.ISharkPushService;
import com.meituan.android.common.horn.extra.sync.ISyncService;
import com.meituan.android.common.horn.extra.uuid.IUUIDService;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.Map;

/**
 * The remote-config SDK's init options: device level, the config servers and the services it may
 * use. An app overrides what it has; the rest stay off.
 */
public abstract class HornConfiguration {

    /**
     * The setting that names the config server (both its fetch and its sync calls).
     */
    public static final String SERVER_PROPERTY = "horn.server";

    static final String DEFAULT_SERVER = "https://horn.example";

    /**
     * 1 (low end) to 3 (high end).
     */
    public int getDeviceLevel() {
        return 3;
    }

    public IUUIDService uuidService() {
        return null;
    }

    public RawCall.Factory callFactory() {
        return null;
    }

    public ISharkPushService sharkPushService() {
        return null;
    }

    public IHornMonitorService monitorService() {
        return null;
    }

    public ISyncService syncService() {
        return null;
    }

    public ILifecycleService lifecycleService() {
        return new LifecycleServiceImpl();
    }

    /**
     * Query parameters that go with every fetch.
     */
    public Map<String, ?> extraQuery() {
        return null;
    }

    public String baseUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public String horn3BaseUrl() {
        return baseUrl();
    }
}
