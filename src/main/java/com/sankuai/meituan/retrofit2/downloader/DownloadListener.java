package com.sankuai.meituan.retrofit2.downloader;

import androidx.annotation.NonNull;

/**
 * 下载状态监听器
 *
 * @see DownloadInfo
 */
public interface DownloadListener {
    /**
     * 下载失败
     */
    void onError(@NonNull DownloadInfo downloadInfo);

    /**
     * 下载中
     */
    void onProgress(@NonNull DownloadInfo downloadInfo);

    /**
     * 下载成功
     */
    void onSuccess(@NonNull DownloadInfo downloadInfo);

    /**
     * 开始下载
     */
    void onStart(@NonNull DownloadInfo downloadInfo);

    /**
     * 下载已经取消.
     */
    void onCancel(@NonNull DownloadInfo downloadInfo);
}
