package com.meituan.android.downloadmanager.model;

/**
 * Progress of one download: bytes so far, bytes in all (-1 when the server does not say), and the
 * file once it is complete.
 */
public class DownloadInfo {

    public long currentLength;
    public long totalLength;
    public String filePath;
}
