/*
 * Gives every DownloadListener callback an empty body, so a subclass overrides only the events it
 * needs and the rest do nothing.
 */
package com.sankuai.meituan.retrofit2.downloader;

/**
 * 空实现的DownloadListener, 便于实现监听器时屏蔽不需要的回调方法.
 *
 * @see DownloadListener
 */
public class BaseDownloadListener implements DownloadListener {
    @Override
    public void onError(DownloadInfo downloadInfo) {

    }

    @Override
    public void onProgress(DownloadInfo downloadInfo) {

    }

    @Override
    public void onSuccess(DownloadInfo downloadInfo) {

    }

    @Override
    public void onStart(DownloadInfo downloadInfo) {

    }

    @Override
    public void onCancel(DownloadInfo downloadInfo) {

    }
}
