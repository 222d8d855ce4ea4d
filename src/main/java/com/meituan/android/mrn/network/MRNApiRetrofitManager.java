/*
 * Caches one MRNApiRetrofit per scope and URL root, building it on first request. Interceptors are
 * gathered in a fixed order: the global strategy interceptor, then the first service-loaded
 * interceptor for the scope, then the provider's custom interceptor for the scope. The static
 * synchronized method serializes access, which also guards the plain HashMap cache.
 */
package com.meituan.android.mrn.network;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.config.MRNStrategyProvider;
import com.meituan.android.mrn.module.MRNRequestInterceptor;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRNApiRetrofitManager {

    private MRNApiRetrofitManager() {

    }

    /**
     * Entries are never removed, so a client keeps the interceptor list it was built with even if
     * the sources change later.
     */
    private static Map<String, MRNApiRetrofit> retrofitCache = new HashMap<>();

    public static synchronized MRNApiRetrofit getRetrofit(
        Context context,
        String scope,
        String urlRoot
    ) {
        MRNApiRetrofit retrofit = null;
        // With no scope the key is the URL root alone; otherwise scope sc and root r give the key
        // sc_r.
        String key = TextUtils.isEmpty(scope) ? urlRoot : String.format("%s_%s", scope, urlRoot);
        if (retrofitCache.containsKey(key)) {
            retrofit = retrofitCache.get(key);
        }

        if (retrofit == null) {
            // Retrofit client 初始化
            List<Interceptor> interceptors = new ArrayList<>();

            MRNRequestInterceptor interceptor = MRNStrategyManager.getInstance().getRequestInterceptor();
            if (interceptor != null && interceptor.getInterceptors() != null && interceptor.getInterceptors().size() > 0) {
                interceptors.addAll(interceptor.getInterceptors());
            }
            // Scoped lookup needs the service loader to be initialized; until then only the global
            // and custom interceptors are used. Only the first loaded implementation contributes.
            if (!TextUtils.isEmpty(scope) && ServiceLoader.isInitialized()) {
                List<MRNRequestInterceptor> interceptorList = ServiceLoader.loadServices(MRNRequestInterceptor.class, scope);
                if (!CollectionUtils.isEmpty(interceptorList) && interceptorList.get(0) != null) {
                    List<Interceptor> scopeList = interceptorList.get(0).getInterceptors();
                    if (!CollectionUtils.isEmpty(scopeList)) {
                        interceptors.addAll(scopeList);
                    }
                }
            }

            // 自定义的请求拦截器
            MRNRequestInterceptor cusInterceptor = MRNStrategyProvider.getProvider().getRequestInterceptor(scope);
            // The provider is asked even when the scope is empty or null.
            if (cusInterceptor != null) {
                List<Interceptor> customList = cusInterceptor.getInterceptors();
                if (!CollectionUtils.isEmpty(customList)) {
                    interceptors.addAll(customList);
                }
            }

            // The list passed to create keeps the order the interceptors were added in: global,
            // then scoped service, then custom.
            retrofit = MRNApiRetrofit.create(
                context,
                urlRoot,
                interceptors
            );
            retrofitCache.put(key, retrofit);
        }
        return retrofit;

    }
}
