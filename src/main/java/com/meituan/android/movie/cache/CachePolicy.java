package com.meituan.android.movie.cache;

/**
 * How a service call uses the cache.
 */
public enum CachePolicy {
    /**
     * No caching: every call goes to the network and nothing is stored.
     */
    UNSPECIFIED,
    /**
     * Every call goes to the network; each result it delivers is stored in the cache.
     */
    STORE_ONLY
}
