package com.meituan.msi.bean;

/**
 * Event payload for progress updates. progress holds a whole-number percentage stored as a double.
 */
public class DownloadProgressUpdateEvent {
    /**
     * @description 下载任务 Id
     */
    public String taskId;
    /**
     * @description 已经下载的数据长度，单位 Bytes
     */
    public long totalBytesReceived;
    /**
     * @description 预期需要下载的数据总长度，单位 Bytes
     */
    public long totalBytesExpectedToReceive;
    /**
     * @description 下载进度百分比
     */
    public double progress;
}
