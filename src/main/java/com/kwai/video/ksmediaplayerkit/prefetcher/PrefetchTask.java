package com.kwai.video.ksmediaplayerkit.prefetcher;

import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadListener;

/**
 * One source to fetch ahead of play, with its cache key and priority.
 */
public class PrefetchTask {
    final String url;
    final String cacheKey;
    final int priority;
    KSMediaPlayerDownloadListener downloadListener;

    public PrefetchTask(String url, String cacheKey, int priority) {
        this.url = url;
        this.cacheKey = cacheKey;
        this.priority = priority;
    }

    public void setDownloadListener(KSMediaPlayerDownloadListener listener) {
        downloadListener = listener;
    }
}
