/*
 * Snapshot of one download, passed to every DownloadListener callback. The id, url and target file
 * are taken from the Request once at construction. Status, lengths and error are public mutable
 * fields updated as the download runs. The nested record holds timing values that stay at -1 until
 * set.
 */
package com.sankuai.meituan.retrofit2.downloader;

import java.io.File;

/**
 * 下载信息
 *
 * @see DownloadListener
 */
public final class DownloadInfo {
    final Request request;
    public final int id;
    public final String url;
    public final File file;

    public int status;

    public long totalLength;
    public long downloadedLength;

    public Throwable error;

    /**
     * Package-private; DownloadManagerImpl stamps enqueuedTime on it and reads downloadTime when
     * it builds a report.
     */
    DownloadRecord downloadRecord;

    public DownloadInfo(Request request) {
        this.request = request;
        id = request.getId();
        url = request.getUrl();
        file = request.getFile();
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "request=" + request +
                ", id=" + id +
                ", url='" + url + '\'' +
                ", file=" + file +
                ", status=" + status +
                ", totalLength=" + totalLength +
                ", downloadedLength=" + downloadedLength +
                ", error=" + error +
                ", downloadRecord=" + downloadRecord +
                '}';
    }

    static class DownloadRecord {
        /**
         * 请求任务加入队列的时间
         */
        public long enqueuedTime = -1;
        /**
         * A value of -1 means the time has not been recorded yet.
         */
        public long startTime = -1;
        public long downloadTime = -1;
        public long elapsedTime = -1;

        @Override
        public String toString() {
            return "DownloadRecord{" +
                    "enqueuedTime=" + enqueuedTime +
                    ", startTime=" + startTime +
                    ", downloadTime=" + downloadTime +
                    ", elapsedTime=" + elapsedTime +
                    '}';
        }
    }

}
