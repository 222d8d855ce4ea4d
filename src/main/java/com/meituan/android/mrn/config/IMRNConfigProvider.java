package com.meituan.android.mrn.config;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.WritableMap;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 信息注入接口
 */
public abstract class IMRNConfigProvider {

    /**
     * 自定义一些头信息
     *
     * @param bundleName bundleName
     * @return Map<String, String> 可以为null
     */
    public Map<String, String> getCustomHeaders(String bundleName) {
        // Null by default, meaning no extra headers.
        return null;
    }

    /**
     * 自定义bundle中存储bundle信息params对象。
     * @param name bundle name
     * @param componentMap bundle params
     * @return Map<String, String>
     */
    public Map<String, String> getBundleParams(String name, WritableMap componentMap) {
        return null;
    }

    /**
     * 应用名，用于默认的 ReactPackageKey
     *
     * @return 应用名
     */
    public abstract String getAppName();

    /**
     * 自定义bundle加载的ReactPackage集合。
     * @return ReactPackage集合
     */
    public List<ReactPackage> getReactPackages() {
        // Returns null by default, not an empty list.
        return null;
    }

    /**
     * 默认bundle加载的ReactPackageKey集合。
     * @return List of ReactPackageKey
     */
    protected List<ReactPackageKey> getDefaultPackageKeys() {
        // Calls the abstract getAppName, so the default key depends on the subclass; the returned
        // list is immutable.
        return Collections.singletonList(new ReactPackageKey(getAppName(), null));
    }

    /**
     * 额外的ReactPackage集合。
     * @return ReactPackage集合
     */
    public List<ReactPackage> getExtraReactPackages() {
        return null;
    }

    /**
     * 自定义bundle加载时http请求的网络拦截器，用于拦截器的扩展。
     * @param bundleName bundleName
     * @return list of interceptors
     */
    public List<Interceptor> getInterceptors(String bundleName){ return null;}

    /**
     * 获取 bundleName 与 ReactPackage 的对应关系。
     * @param bundleName bundleName
     * @return List of ReactPackageKey
     */
    public List<ReactPackageKey> getPackageKeys(String bundleName){
        // Every bundle gets the same default keys unless this is overridden per bundle name.
        return getDefaultPackageKeys();
    }
}
