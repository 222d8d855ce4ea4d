package com.meituan.android.loader;

/**
 * Told once when a download pass of the dynamic loader ends: success when every module asked for
 * is available.
 */
public interface DynLoaderDownloadCallBack {
    void onDynDownloadSuccess();

    void onDynDownloadFailure();
}
