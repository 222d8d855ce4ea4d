/*
 * Read-only view of a download: bytes received so far, destination file path and total bytes.
 */
package com.sankuai.saas.foundation.network.model;

public interface IDownloadInfo {

    long getCurBytes();

    String getDestPath();

    long getTotalBytes();
}
