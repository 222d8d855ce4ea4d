package com.sankuai.xm.im.transfer.download;

/**
 * Hears the SDK's downloads of a url to a local path.
 */
public interface DownloadOperationListener {
    void onProgress(String url, String localPath, int percent);

    void onSuccess(String url, String localPath);

    void onStatusChanged(String url, String localPath, int status);

    void onFailure(String url, String localPath, int code, String message);
}
