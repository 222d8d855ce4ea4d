/*
 * Reports how many bytes of a URL are cached by delegating to the IVideoCache installed through
 * setCacheProvider, returning -1 when none is set.
 */
package com.sankuai.meituan.player.vodlibrary.utils;

public class VideoCacheUtil {
    public interface IVideoCache {
        long getCachedBytes(String url);
    }

    private static IVideoCache cacheProvider = null;

    public static long getCachedBytes(String url) {
        // A local copy keeps the null check and the call on the same provider.
        IVideoCache provider = cacheProvider;
        if (provider == null) {
            return -1;
        }
        return provider.getCachedBytes(url);
    }

    public static void setCacheProvider(IVideoCache provider) {
        cacheProvider = provider;
    }
}
