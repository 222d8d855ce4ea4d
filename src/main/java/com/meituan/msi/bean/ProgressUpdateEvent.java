package com.meituan.msi.bean;

/**
 * Event payload for upload progress updates. progress holds a whole-number percentage stored as a
 * double.
 */
public class ProgressUpdateEvent {
    /**
     * @description 上传任务 Id
     */
    public String taskId;
    /**
     * @description 已经上传的数据长度，单位 Bytes
     */
    public long totalBytesSent;
    /**
     * @description 预期需要上传的数据总长度，单位 Bytes
     */
    public long totalBytesExpectedToSend;
    /**
     * @description 上传进度百分比
     */
    public double progress;
}
