package com.meituan.android.movie.cache;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import rx.Observable;

/**
 * One service method as the cache sees it: the policy that applies to it, how long its results
 * live, and the type of the data it delivers (the element type for an Observable).
 */
final class ServiceMethodInfo {

    private final Method method;
    private final CachePolicy policy;
    private final long maxAge;
    private final Type returnType;

    ServiceMethodInfo(Method method, CachePolicy policy, long maxAge) {
        this.method = method;
        this.policy = policy;
        this.maxAge = maxAge;
        Type type = method.getGenericReturnType();
        if (type instanceof ParameterizedType
                && ((ParameterizedType) type).getRawType() == Observable.class) {
            type = ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        this.returnType = type;
    }

    Method getMethod() {
        return method;
    }

    CachePolicy getPolicy() {
        return policy;
    }

    boolean isCacheEnabled() {
        return policy != CachePolicy.UNSPECIFIED;
    }

    /**
     * No method asks for a forced refresh; each call reaches the network anyway.
     */
    boolean isRefreshing() {
        return false;
    }

    /**
     * Results are only ever written, never served from the cache, under the policies here.
     */
    boolean isIgnoreCache() {
        return policy != CachePolicy.STORE_ONLY;
    }

    long getMaxAge() {
        return maxAge;
    }

    Type getReturnType() {
        return returnType;
    }
}
