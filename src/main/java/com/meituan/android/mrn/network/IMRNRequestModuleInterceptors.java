/*
 * Exposes request interceptors both as a collection and as a map keyed by string.
 */
package com.meituan.android.mrn.network;

import java.util.Collection;
import java.util.Map;

public interface IMRNRequestModuleInterceptors {
    /**
     * 获取网络拦截器列表
     */
    Collection<MRNRequestModuleInterceptor> getInterceptors();

    /**
     * 获取网络请求拦截器
     */
    Map<String, MRNRequestModuleInterceptor> getInterceptorMap();
}
