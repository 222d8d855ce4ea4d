package com.meituan.android.movie.cache;

import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * Immutable per-call view of a service method and its arguments. It is passed to parsers and key
 * transformers.
 */
public class CacheContext {
    private final ServiceMethodInfo info;
    private final Object[] args;

    CacheContext(ServiceMethodInfo info, Object[] args) {
        this.info = info;
        // Null args become an empty array. Otherwise the array is shallow-copied, so the caller
        // reassigning slots later can't change this context.
        this.args = args == null ? new Object[0] : Arrays.copyOf(args, args.length);
    }

    /**
     * Whether caching is enabled on the current request
     *
     * @return true if Caching is enabled;or false if current request won't be cached
     */
    public boolean isCacheEnabled() {
        return info.isCacheEnabled();
    }

    /**
     * Whether refreshing the content of current cache
     *
     * @return true if current cache is refreshed
     */
    public boolean isRefreshing() {
        return info.isRefreshing();
    }

    /**
     * Whether current request ignores caching strategy and fetch content from network directly
     *
     * @return true if current request won't use cached contents
     */
    public boolean isIgnoreCache() {
        return info.isIgnoreCache();
    }

    /**
     * Return the argument list of current request
     *
     * @return argument list, never <code>null</code>
     */
    public Object[] getArgs() {
        // This is the internal array, not a copy. Writing into it changes the arguments that keyOf
        // hashes.
        return args;
    }

    /**
     * Return the max duration of current cached content.
     *
     * @return max duration of current cached content
     */
    public long getMaxAge() {
        return info.getMaxAge();
    }

    /**
     * Return the data type of response
     *
     * @return return data type
     */
    public Type getReturnType() {
        return info.getReturnType();
    }

    ServiceMethodInfo getMethodInfo() {
        return info;
    }
}
