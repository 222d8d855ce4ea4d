/*
 * Callbacks a caller receives when preloading a URL finishes or fails.
 */
package com.sankuai.meituan.player.vodlibrary.preload;

public interface IMTVodPreloadListener {
    void onPreloadComplete(String url);
    void onError(String url, int what, String msg);
}
