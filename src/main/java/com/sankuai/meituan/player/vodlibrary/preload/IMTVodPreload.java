/*
 * Preloading operations keyed by URL. They start a preload with a priority and a byte size,
 * optionally typed by source file, cancel it, and query whether or how much was preloaded.
 */
package com.sankuai.meituan.player.vodlibrary.preload;

import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;

public interface IMTVodPreload {
    void startPreloadWithType(String url, int priority, long size, IMTVodPreloadListener listener, MTVodPlayerConstants.SourceFileType sourceFileType);
    void startPreload(String url, int priority, long size, IMTVodPreloadListener listener);
    void cancelPreload(String url);
    boolean isPreloaded(String url);
    long getPreloadedSize(String url);
}
