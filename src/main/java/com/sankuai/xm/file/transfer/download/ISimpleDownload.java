/*
 * The same download steps as IDownload, without checkReady.
 */
package com.sankuai.xm.file.transfer.download;

/**
 * 简单下载接口
 */
public interface ISimpleDownload {
    boolean removeCache();

    boolean downloadFile();

    boolean checkFileLength();

    boolean finishDownload();

    boolean prepare();
}
