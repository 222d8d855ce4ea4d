/*
 * Adapts the download manager's DownloadInfo to IDownloadInfo by reading the wrapped object's
 * fields on every call, so values follow that object rather than a snapshot; instances come only
 * from newInstance because the constructor is private.
 */
package com.sankuai.saas.foundation.network.model;

import com.meituan.android.downloadmanager.model.DownloadInfo;

public class DownloadInfoImpl implements IDownloadInfo {

    private final DownloadInfo info;

    private DownloadInfoImpl(DownloadInfo info) {
        this.info = info;
    }

    public static IDownloadInfo newInstance(DownloadInfo info) {
        return new DownloadInfoImpl(info);
    }

    @Override
    public long getCurBytes() {
        return info.currentLength;
    }

    @Override
    public String getDestPath() {
        return info.filePath;
    }

    @Override
    public long getTotalBytes() {
        return info.totalLength;
    }
}
