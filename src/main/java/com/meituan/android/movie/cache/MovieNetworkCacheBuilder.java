package com.meituan.android.movie.cache;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

public class MovieNetworkCacheBuilder {
    private MovieCache cache;
    private MovieNetworkCacheParser parser;
    private CachePolicy policy;
    /**
     * Milliseconds. Stays 0 unless setDuration is called.
     */
    private long duration;
    private KeyTransformer keyTransformer;

    /**
     * Proxy can only implement interfaces, hence the check. The proxy is defined in serviceClass's
     * own class loader.
     */
    public static <T> T newProxy(final Class<T> serviceClass, final InvocationHandler handler) {
        MoviePreconditions.checkNotNull(handler);
        MoviePreconditions.checkArgument(serviceClass.isInterface(), "%s is not an interface",
                serviceClass);
        return serviceClass.cast(Proxy
                .newProxyInstance(serviceClass.getClassLoader(), new Class<?>[]{serviceClass},
                        handler));
    }

    /**
     * cache is required. Missing parser, policy and key transformer are filled with defaults in
     * this builder's own fields, so later build calls reuse those defaults.
     */
    public <T> T build(Class<T> serviceClass, T serviceImpl) {
        if (cache == null) {
            throw new IllegalStateException("Cache is not set.");
        }
        if (parser == null) {
            // The default is Java serialization, so the service's return values must be
            // Serializable unless a parser is set.
            parser = new JavaBuiltInCacheParser();
        }
        if (this.policy == null) {
            this.policy = CachePolicy.UNSPECIFIED;
        }
        if (keyTransformer == null) {
            keyTransformer = new MovieCacheProxyHandler.DefaultKeyTransformerImpl();
        }
        // Every method call on the returned proxy goes through MovieCacheProxyHandler before
        // reaching serviceImpl.
        return newProxy(serviceClass, new MovieCacheProxyHandler(serviceImpl, policy, duration,
                cache, keyTransformer, parser));
    }

    /**
     * The default cache policy.
     *
     * @param policy global policy
     *
     * @return this builder
     */
    public MovieNetworkCacheBuilder setPolicy(CachePolicy policy) {
        // Not null-checked. A null policy becomes CachePolicy.UNSPECIFIED at build time.
        this.policy = policy;
        return this;
    }

    /**
     * The max time to live of the cached data item.
     *
     * @param duration max time to live
     * @param unit     time unit
     *
     * @return this builder
     */
    public MovieNetworkCacheBuilder setDuration(long duration, TimeUnit unit) {
        // Converted once to milliseconds. For example, setDuration(5, MINUTES) stores 300000.
        this.duration = unit.toMillis(duration);
        return this;
    }

    /**
     * The cache implementation that will be used by Movie Network Cache
     *
     * @param cache cache implementation instance
     *
     * @return this builder
     */
    public MovieNetworkCacheBuilder setCache(MovieCache cache) {
        this.cache = MoviePreconditions.checkNotNull(cache);
        return this;
    }

    /**
     * The parser used to serialize / deserialize data from / to cache
     *
     * @param parser parser instance
     *
     * @return this builder
     */
    public MovieNetworkCacheBuilder setParser(MovieNetworkCacheParser parser) {
        this.parser = MoviePreconditions.checkNotNull(parser);
        return this;
    }

    /**
     * The default cache policy.
     *
     * @param policy global policy
     *
     * @return this builder
     */
    @Deprecated
    public MovieNetworkCacheBuilder setCachePolicy(CachePolicy policy) {
        return setPolicy(policy);
    }

    /**
     * The customized key transformer to calculate the cache key.
     *
     * @param transformer key transformer
     *
     * @return this builder
     */
    public MovieNetworkCacheBuilder setKeyTransformer(KeyTransformer transformer) {
        this.keyTransformer = MoviePreconditions.checkNotNull(transformer);
        return this;
    }
}
