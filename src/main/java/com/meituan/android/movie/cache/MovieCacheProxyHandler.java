package com.meituan.android.movie.cache;

import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

/**
 * Sends each service call to the real service. Under a caching policy, each value an Observable
 * result delivers is written to the cache under the key the key transformer gives; a failed
 * write leaves the call's result untouched.
 */
final class MovieCacheProxyHandler implements InvocationHandler {

    private final Object service;
    private final CachePolicy policy;
    private final long duration;
    private final MovieCache cache;
    private final KeyTransformer keyTransformer;
    private final MovieNetworkCacheParser parser;
    private final Map<Method, ServiceMethodInfo> methodInfos = new ConcurrentHashMap<>();

    MovieCacheProxyHandler(Object service, CachePolicy policy, long duration, MovieCache cache,
                           KeyTransformer keyTransformer, MovieNetworkCacheParser parser) {
        this.service = service;
        this.policy = policy;
        this.duration = duration;
        this.cache = cache;
        this.keyTransformer = keyTransformer;
        this.parser = parser;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        Object result;
        try {
            result = method.invoke(service, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
        ServiceMethodInfo info = methodInfos.get(method);
        if (info == null) {
            info = new ServiceMethodInfo(method, policy, duration);
            methodInfos.put(method, info);
        }
        if (!info.isCacheEnabled() || !(result instanceof Observable)) {
            return result;
        }
        final CacheContext context = new CacheContext(info, args);
        return ((Observable<?>) result).doOnNext(value -> store(context, value));
    }

    private void store(CacheContext context, Object value) {
        if (value == null) {
            return;
        }
        String key = keyTransformer.createKey(context);
        try (OutputStream os = cache.openWrite(key)) {
            parser.write(os, context, value);
        } catch (Exception e) {
            // not stored; the caller still gets the value
        }
    }

    /**
     * The key of a call: its method and arguments.
     */
    static final class DefaultKeyTransformerImpl extends KeyTransformer {
    }
}
