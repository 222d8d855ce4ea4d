/*
 * Prefetches one video into the StreamLake player cache ahead of playback. Before starting, it
 * checks the cache size against the requested length and reports completion at once if that is
 * already enough. Otherwise it replaces any earlier task from this instance with a new
 * KSPrefetcher task whose priority comes from the engine selector. The task's finish callback
 * reports completion and, for internal listeners, download info.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;
import android.util.Log;

import com.kwai.video.ksmediaplayerkit.KSMediaPlayerCache;
import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadInfo;
import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadListener;
import com.kwai.video.ksmediaplayerkit.prefetcher.KSPrefetcher;
import com.kwai.video.ksmediaplayerkit.prefetcher.PrefetchTask;
import com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerEngineSelector;
import com.sankuai.meituan.player.vodlibrary.preload.IMTVodPreload;
import com.sankuai.meituan.player.vodlibrary.preload.IMTVodPreloadInternalListener;
import com.sankuai.meituan.player.vodlibrary.preload.IMTVodPreloadListener;

public class StreamLakePreload implements IMTVodPreload {
    private static final String TAG = "StreamLakePreload";
    //已下载的流大小
    private long downloadedBytes;
    private PrefetchTask prefetchTask;

    /**
     * vodKey is not used. Construction only makes sure the SDK is initialised.
     */
    public StreamLakePreload(Context context, String vodKey) {
        StreamLakeVodEngine.ksInit(context);
    }

    /**
     * The url argument is not checked. Whatever task this instance holds is removed.
     */
    @Override
    public void cancelPreload(String url) {
        if (prefetchTask != null) {
            KSPrefetcher.getInstance().removePrefetchTask(prefetchTask);
            prefetchTask = null;
            downloadedBytes = 0;
        }
    }

    /**
     * The cached size from the SDK is compared directly with preloadVodLength, and
     * preloadDataLength is not read. For example, 300000 cached against 200000 completes at once
     * with no prefetch.
     */
    @Override
    public void startPreloadWithType(final String url, int preloadVodLength, long preloadDataLength, final IMTVodPreloadListener vodPreloadListener, final MTVodPlayerConstants.SourceFileType sourceFileType) {
        // Enough cached data reports completion here and no prefetch is started.
        if (getPreloadedSize(url) >= preloadVodLength) {
            if (vodPreloadListener != null) {
                vodPreloadListener.onPreloadComplete(url);
            }
            return;
        }
        // Each instance holds at most one task, so a new preload removes the previous one and
        // restarts the byte count.
        if (prefetchTask != null) {
            KSPrefetcher.getInstance().removePrefetchTask(prefetchTask);
            downloadedBytes = 0;
        }
        // A value of 0 or more is used directly as the task priority.
        int prefetchStrategy = MTVodPlayerEngineSelector.getInstance().getPrefetchTaskPriority();
        // 小于0时不使用优先级策略，固定使用2000
        if (prefetchStrategy < 0) {
            Log.i(TAG, "startPreload: 优先级策略关闭 " + prefetchStrategy + "  hashCode = " + this.hashCode());
            prefetchTask = new PrefetchTask(url, "", 2000);
        } else {
            Log.i(TAG, "startPreload: 优先级策略开启 " + prefetchStrategy + "  hashCode = " + this.hashCode());
            prefetchTask = new PrefetchTask(url, "", prefetchStrategy);
        }
        prefetchTask.setDownloadListener(new KSMediaPlayerDownloadListener() {
            @Override
            public void onMediaPlayerDownloadProgress(KSMediaPlayerDownloadInfo progress) {
            }

            @Override
            public void onMediaPlayerDownloadFinish(KSMediaPlayerDownloadInfo closeInfo) {
                // The logged ratio is the bytes accumulated so far over the total. For example,
                // 500000 of 1000000 logs 0.5.
                if (closeInfo != null && closeInfo.totalBytes > 0) {
                    downloadedBytes += closeInfo.downloadBytes;
                    Log.i(TAG, "onMediaPlayerDownloadFinish:下载的百分比 " + downloadedBytes * 1.0f / closeInfo.totalBytes + "  hashCode = " + StreamLakePreload.this.hashCode() + "\n url = " + closeInfo.uri);
                } else {
                    Log.i(TAG, "onMediaPlayerDownloadFinish:无下载信息   hashCode = " + StreamLakePreload.this.hashCode());
                }
                // Completion is reported on every finish, including one with no download info, so
                // the caller gets it whether or not bytes were counted.
                if (vodPreloadListener != null)
                    vodPreloadListener.onPreloadComplete(url);
                if (vodPreloadListener instanceof IMTVodPreloadInternalListener) {
                    ((IMTVodPreloadInternalListener) vodPreloadListener).onDownloadInfo(StreamLakeUtil.toDownloadInfo(closeInfo, sourceFileType));
                }
            }
        });
        KSPrefetcher.getInstance().addTask(prefetchTask);
    }


    @Override
    public long getPreloadedSize(String url) {
        long cachedSize = KSMediaPlayerCache.getCachedSizeWithUrl(url);
        return cachedSize;
    }

    /**
     * Uses the video source type for the download info.
     */
    @Override
    public void startPreload(String url, int preloadVodLength, long preloadDataLength, IMTVodPreloadListener iMTVodPreloadListener) {
        startPreloadWithType(url, preloadVodLength, preloadDataLength, iMTVodPreloadListener, MTVodPlayerConstants.SourceFileType.VIDEO);
    }

    @Override
    public boolean isPreloaded(String url) {
        return KSMediaPlayerCache.isFullyCached(url);
    }
}
