/*
 * Chooses the debug server host a bundle is loaded from. Per-bundle BundleServerHostInfo entries
 * live in a map that initCache wraps in a LocalCacheMap kept as JSON under cacheName. The global
 * switch, per-bundle switch, global host and fallback debug host go through ReactCIPStorageCenter
 * with the context from AppContextGetter. resolveHost combines them: the global host when the
 * global switch is on, otherwise an enabled per-bundle entry, otherwise null.
 */
package com.meituan.android.mrn.debug;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.common.ReactCIPStorageCenter;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.common.MRNCIPStorageCenter;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.collection.IStringConverter;
import com.meituan.android.mrn.utils.collection.LocalCacheMap;

import java.util.HashMap;
import java.util.Map;

public final class BundleDebugServerHostManager {

    public static final String cacheName = "BundleServerHost";
    public static final String specificHostEnabledKey = "specific_bundle_debug_host_enabled";
    public static final String globalHostEnabledKey = "global_bundle_debug_host_enabled";
    public static final String debugHttpHostKey = "debug_http_host";
    public static final String globalHostKey = "global_bundle_debug_host";
    public static final BundleDebugServerHostManager instance = new BundleDebugServerHostManager();
    /**
     * Passed as the default when reading debugHttpHostKey, so it also reaches getGlobalHost and
     * resolveHost when nothing else is set.
     */
    private static final String defaultHost = "127.0.0.1:8081";

    /**
     * Keyed by bundle (module) name; initCache replaces it, handing the current map to
     * LocalCacheMap.
     */
    private Map<String, BundleServerHostInfo> hostMap = new HashMap<>();

    private BundleDebugServerHostManager() {
    }

    /**
     * A null context leaves the in-memory map in place.
     */
    public void initCache(Context context) {
        if (context != null) {
            hostMap = new LocalCacheMap<String, BundleServerHostInfo>(hostMap,
                    context,
                    MRNCIPStorageCenter.getStorageCenter(context),
                    cacheName,
                    IStringConverter.IDENTITY,
                    new IStringConverter() {
                        @Override
                        public String format(Object str) {
                            return toJson((BundleServerHostInfo) str);
                        }

                        @Override
                        public Object parse(String str) {
                            return fromJson(str);
                        }

                        public String toJson(BundleServerHostInfo value) {
                            return ConversionUtil.toJson(value);
                        }

                        public BundleServerHostInfo fromJson(String value) {
                            return ConversionUtil.fromJson(
                                    value,
                                    BundleServerHostInfo.class);
                        }
                    });
        }

    }

    public BundleServerHostInfo getHostInfo(String moduleName) {
        BundleServerHostInfo info = hostMap.get(moduleName);
        // Missing bundles get a new, unstored entry with enabled false, which resolveHost treats
        // as not configured.
        return info == null ? new BundleServerHostInfo() : info;
    }

    /**
     * Returns the live map, so changes made through it skip the empty-name and null checks of
     * putHostInfo.
     */
    public Map<String, BundleServerHostInfo> getHostMap() {
        return hostMap;
    }

    /**
     * Null or empty names and null infos are silently ignored.
     */
    public void putHostInfo(String value, BundleServerHostInfo hostInfo) {
        if (!TextUtils.isEmpty(value)) {
            if (hostInfo != null) {
                hostMap.put(value, hostInfo);
            }
        }
    }


    /**
     * 根据当前配置获取具体使用的Host配置
     * 规则是 全局开关 > 单BundleName > null
     *
     * @param bundleName Bundle Name
     * @return the Host to use, or null
     */
    public String resolveHost(String bundleName) {
        // With the global switch on, per-bundle entries and the per-bundle switch are not
        // consulted at all.
        if (isGlobalHostEnabled()) {
            return getGlobalHost();
        }

        BundleServerHostInfo bundleServerHostInfo = getHostInfo(bundleName);
        //Global 关闭 --- 判断是否指定Bundle的配置是否开启
        if (!TextUtils.isEmpty(bundleName) &&
                isSpecificHostEnabled() &&
                bundleServerHostInfo != null &&
                bundleServerHostInfo.enabled) {
            // An enabled entry with a null or empty host falls back to getDebugHttpHost.
            return TextUtils.isEmpty(bundleServerHostInfo.host) ? getDebugHttpHost() : bundleServerHostInfo.host;
        }

        return null;
    }

    /**
     * true : 按每个 Bundle 进行设置
     */
    public boolean isSpecificHostEnabled() {
        // Defaults to true, unlike the global switch below, which defaults to false.
        return ReactCIPStorageCenter.a(AppContextGetter.getAppContext()).getBoolean(specificHostEnabledKey, true);
    }

    public void setSpecificHostEnabled(boolean specificHostEnabled) {
        ReactCIPStorageCenter.a(AppContextGetter.getAppContext()).setBoolean(specificHostEnabledKey, specificHostEnabled);
    }

    public boolean isGlobalHostEnabled() {
        return ReactCIPStorageCenter.a(AppContextGetter.getAppContext()).getBoolean(globalHostEnabledKey, false);
    }

    public void setGlobalHostEnabled(boolean enabled) {
        ReactCIPStorageCenter.a(AppContextGetter.getAppContext()).setBoolean(globalHostEnabledKey, enabled);
    }

    public String getGlobalHost() {
        // getDebugHttpHost is evaluated on every call to supply the default.
        return ReactCIPStorageCenter.a(AppContextGetter.getAppContext()).getString(globalHostKey, getDebugHttpHost());
    }

    public void setGlobalHost(String globalHost) {
        ReactCIPStorageCenter.a(AppContextGetter.getAppContext()).setString(globalHostKey, globalHost);
    }

    public String getDebugHttpHost() {
        return ReactCIPStorageCenter.a(AppContextGetter.getAppContext()).getString(debugHttpHostKey, defaultHost);
    }

    public void setDebugHttpHost(String debugHttpHost) {
        ReactCIPStorageCenter.a(AppContextGetter.getAppContext(), debugHttpHostKey, debugHttpHost);
    }


    /**
     * Per-bundle entry stored as JSON; a null or empty host means the debug HTTP host is used
     * instead.
     */
    public static class BundleServerHostInfo {

        public boolean enabled = false;
        public String host;
    }
}
