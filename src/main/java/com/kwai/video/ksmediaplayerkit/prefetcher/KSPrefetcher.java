/*
 * Keeps a process-wide list of pending prefetch tasks and starts each one in the engine's cache as
 * it is added. The finish callback takes its task off the list under the list's lock, and reports
 * a download info to the task's listener only when that removal found it. removePrefetchTask just
 * drops the task from the list, which is how a later finish gets silenced.
 */
package com.kwai.video.ksmediaplayerkit.prefetcher;

import com.kwai.video.cache.AwesomeCache;
import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands prefetch tasks to the engine's media cache; a removed task's finish is no longer
 * reported.
 */
public class KSPrefetcher {

    private static final KSPrefetcher INSTANCE = new KSPrefetcher();

    private final List<PrefetchTask> tasks = new ArrayList<>();

    public static KSPrefetcher getInstance() {
        return INSTANCE;
    }

    public void addTask(final PrefetchTask task) {
        // The task is recorded before prefetch starts, so a finish that arrives at once still
        // finds it.
        synchronized (tasks) {
            tasks.add(task);
        }
        AwesomeCache.prefetch(task.url, new AwesomeCache.PrefetchCallback() {
            @Override
            public void onFinish(String url, long downloadedBytes, long totalBytes, int errorCode, String errorMsg) {
                synchronized (tasks) {
                    // False means the task was already removed, so the finish is dropped without a
                    // report.
                    if (!tasks.remove(task)) {
                        return;
                    }
                }
                if (task.downloadListener != null) {
                    KSMediaPlayerDownloadInfo info = new KSMediaPlayerDownloadInfo();
                    info.uri = url;
                    info.cacheKey = task.cacheKey;
                    info.downloadBytes = downloadedBytes;
                    info.totalBytes = totalBytes;
                    info.errorCode = errorCode;
                    info.errorMsg = errorMsg;
                    task.downloadListener.onMediaPlayerDownloadFinish(info);
                }
            }
        });
    }

    public void removePrefetchTask(PrefetchTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }
}
