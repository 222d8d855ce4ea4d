package com.kwai.video.ksmediaplayerkit;

import com.kwai.video.cache.AwesomeCache;

/**
 * What the engine's media cache holds of a source.
 */
public class KSMediaPlayerCache {

    public static long getCachedSizeWithUrl(String url) {
        return AwesomeCache.getCachedBytes(url);
    }

    public static boolean isFullyCached(String url) {
        return AwesomeCache.isFullyCached(url);
    }
}
