/*
 * Builds Retrofit service proxies that share one raw call factory, one call adapter factory and
 * one disk cache, and wraps every proxy in a caching layer. The facade is a lazy singleton whose
 * fields are read from the holders when it is first constructed. createDefaultService checks the
 * stored default host and delegates to createServiceForUrl. That method builds a Retrofit with a
 * trace interceptor and a Gson converter, then hands the raw service to wrapWithCache.
 */
package com.sankuai.reco.android.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.movie.cache.CacheContext;
import com.meituan.android.movie.cache.CachePolicy;
import com.meituan.android.movie.cache.JavaBuiltInCacheParser;
import com.meituan.android.movie.cache.KeyTransformer;
import com.meituan.android.movie.cache.MovieCache;
import com.meituan.android.movie.cache.MovieNetworkCacheBuilder;
import com.meituan.android.movie.cache.MovieNetworkCacheParser;
import com.meituan.android.singleton.LazySingletonProvider;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.reco.android.network.holder.CallAdapterFactoryHolder;
import com.sankuai.reco.android.network.holder.CallFactoryHolder;
import com.sankuai.reco.android.network.holder.HostHolder;
import com.sankuai.reco.android.network.holder.MovieCacheHolder;
import com.sankuai.reco.android.network.holder.NetEnvironmentHolder;
import com.sankuai.reco.android.network.interceptor.TraceInterceptor;

public final class RetrofitServiceFacade {

    private static final LazySingletonProvider<RetrofitServiceFacade> instanceProvider
            = new LazySingletonProvider<RetrofitServiceFacade>() {
        @Override
        protected RetrofitServiceFacade createInstance() {
            return new RetrofitServiceFacade();
        }
    };

    /**
     * Field initializers run in the private constructor, so these holder lookups happen once, when
     * instanceProvider first builds the facade. Every service created afterwards shares the same
     * call factory, adapter factory and cache.
     */
    private final RawCall.Factory callFactory = CallFactoryHolder.getCallFactory();

    private final CallAdapter.Factory callAdapterFactory = CallAdapterFactoryHolder.getFactory();

    private final MovieCache movieCache = MovieCacheHolder.getCache();

    /**
     * The host is captured once, and createDefaultService checks it on each call, so a null or
     * empty host makes every default request fail.
     */
    private final String defaultHost = HostHolder.getHosts().getDefaultHost();

    private <T> T wrapWithCache(T service, Class<T> clazz, CachePolicy policy, MovieNetworkCacheParser parser) {
        return new MovieNetworkCacheBuilder()
                .setCache(movieCache)
                .setPolicy(policy)
                .setParser(parser != null ? parser : new JavaBuiltInCacheParser())
                .setKeyTransformer(new KeyTransformer() {
                    // Cache keys are scoped to the current user
                    @Override
                    protected String createKey(CacheContext message) {
                        // The user id is read each time a key is built, so keys change with the
                        // user. For example, base key "list" for user "42" becomes "list42".
                        return keyOf(message) + NetEnvironmentHolder.getEnvironment().userId();
                    }
                })
                .build(clazz, service);
    }

    public <T> T createDefaultService(Class<T> clazz
            , CachePolicy policy, MovieNetworkCacheParser parser, Gson gson) {
        if (TextUtils.isEmpty(defaultHost)) {
            throw new IllegalArgumentException("Url can not empty.");
        }
        return createServiceForUrl(defaultHost, clazz, policy, parser, gson);
    }

    public <T> T createServiceForUrl(String url, Class<T> clazz
            , CachePolicy policy, MovieNetworkCacheParser parser, Gson gson) {
        // A new Retrofit is built on every call, and this path does not check url for emptiness
        // itself.
        Retrofit retrofit = new Retrofit.Builder()
                .callFactory(callFactory)
                .addInterceptor(new TraceInterceptor())
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(url)
                .build();
        return wrapWithCache(retrofit.create(clazz), clazz, policy, parser);
    }

    private RetrofitServiceFacade() {

    }

    public static RetrofitServiceFacade getInstance() {
        return instanceProvider.get();
    }
}
