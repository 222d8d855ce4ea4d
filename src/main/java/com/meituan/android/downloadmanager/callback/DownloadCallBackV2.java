package com.meituan.android.downloadmanager.callback;

import androidx.annotation.NonNull;

import com.meituan.android.downloadmanager.model.DownloadInfo;

/**
 * Events of one download with its progress and file, delivered on the main thread.
 */
public interface DownloadCallBackV2 {

    void onLoadStart(@NonNull DownloadInfo downloadInfo);

    void onLoadProgress(@NonNull DownloadInfo downloadInfo);

    void onLoadComplete(@NonNull DownloadInfo downloadInfo);

    void onLoadFailure(Exception e);

    void onLoadTimeOut(Exception e);
}
