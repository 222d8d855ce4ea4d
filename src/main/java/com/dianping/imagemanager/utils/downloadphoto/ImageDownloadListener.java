/*
 * Callbacks for one request's load: start, progress counts, and the outcomes success, cancel and
 * failure. Each receives the request, and success and failure also receive the DownloadContent.
 */
package com.dianping.imagemanager.utils.downloadphoto;

/**
 * What a download reports, on the main thread.
 */
public interface ImageDownloadListener {

    void onDownloadStarted(BaseImageRequest request);

    void onDownloadSucceed(BaseImageRequest request, DownloadContent content);

    void onDownloadProgress(BaseImageRequest request, int downloaded, int total);

    void onDownloadCanceled(BaseImageRequest request);

    void onDownloadFailed(BaseImageRequest request, DownloadContent content);
}
