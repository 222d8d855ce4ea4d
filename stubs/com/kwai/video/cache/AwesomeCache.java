// Stand-in for the Kwai player kit's engine media cache (AwesomeCache, a native cache and downloader): a device with no storage; nothing is ever cached, and a prefetch downloads nothing.
package com.kwai.video.cache;

public class AwesomeCache {

    public interface PrefetchCallback {
        /** downloadedBytes of totalBytes were stored; an error code other than 0 says why not. */
        void onFinish(String url, long downloadedBytes, long totalBytes, int errorCode, String errorMsg);
    }

    /** Nothing to load, so the cache's index is ready at once. */
    public static boolean isMediaCacheInfoReady() {
        return true;
    }

    public static long getCachedBytes(String url) {
        return 0;
    }

    public static boolean isFullyCached(String url) {
        return false;
    }

    public static void prefetch(String url, PrefetchCallback callback) {
        callback.onFinish(url, 0, 0, -1, "no media cache on this device");
    }
}
