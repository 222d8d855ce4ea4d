/*
 * Steps of a download that AbstractDownloadTask calls in order, from prepare through removeCache.
 */
package com.sankuai.xm.file.transfer.download;

/**
 * 下载接口
 */
public interface IDownload {
    boolean removeCache();

    boolean checkReady();

    /**
     * 下载文件
     *
     * @return 是否下载成功
     */
    boolean downloadFile();

    boolean checkFileLength();

    boolean finishDownload();

    boolean prepare();
}
