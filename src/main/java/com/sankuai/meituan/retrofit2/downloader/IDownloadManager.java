/*
 * Public entry for starting or resuming a download with a listener, and for checking by request id
 * whether one is running.
 */
package com.sankuai.meituan.retrofit2.downloader;

public interface IDownloadManager {
    void startDownload(Request request, DownloadListener downloadListener);

    void resumeDownload(Request request, DownloadListener downloadListener);

    boolean isDownloading(int requestId);
}
