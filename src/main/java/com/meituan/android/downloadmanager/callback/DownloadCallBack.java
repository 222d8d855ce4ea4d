package com.meituan.android.downloadmanager.callback;

/**
 * Events of one download, delivered on the main thread.
 */
@Deprecated
public interface DownloadCallBack {

    void onLoadStart(long totalLength);

    void onLoadProgress(long loadedLength, long totalLength);

    void onLoadComplete(String path);

    void onLoadFailure();

    void onLoadTimeOut();
}
