/*
 * Preload callback that adds download statistics to the public completion and error events, passed
 * from MTVodPreloader to its delegate.
 */
package com.sankuai.meituan.player.vodlibrary.preload;

import com.sankuai.meituan.player.vodlibrary.DownloadInfo;

/**
 * 内部使用的预加载监听接口，业务方无需感知
 */
public interface IMTVodPreloadInternalListener extends IMTVodPreloadListener {
    @Override
    void onPreloadComplete(String url);
    void onDownloadInfo(DownloadInfo info);
    @Override
    void onError(String url, int what, String msg);
}
