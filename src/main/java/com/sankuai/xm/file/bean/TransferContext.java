/*
 * Carries one transfer's changing state between a task and its helpers. The task writes sizes,
 * codes and file info as it runs, and callers read the result from getFileInfo when it ends. Task
 * ids come from one counter shared by all contexts, so each new context gets the next number. The
 * fields are plain, unsynchronized reads and writes.
 */
package com.sankuai.xm.file.bean;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One transfer's state: its task id, file, sizes and the file info the server knows it by, with
 * the timings and trace of its run.
 */
public class TransferContext {
    /**
     * Starts at 1. getAndIncrement is atomic, so two contexts built on different threads do not
     * draw the same number.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /**
     * Drawn once at construction: the first context gets 1, the next 2, and so on.
     */
    private final int taskId = NEXT_ID.getAndIncrement();
    private int transferType;
    private int taskType;
    private int callbackType;
    private int mediaType;
    private int protocol;
    private int sourceType;
    private String path;
    private String filePath;
    private long offset;
    /**
     * Written by AbstractTask.notifyProgress each time the task reports progress.
     */
    private long transferredSize;
    private long totalSize;
    private long fileSize;
    /**
     * The last response's HTTP code, which writeResponse keeps even when it is not 2xx.
     */
    private int httpCode;
    /**
     * The file server's rescode when an answer reports an error.
     */
    private int serverCode;
    /**
     * Starts as an empty bean so a task can record size and md5 before any server answer arrives.
     * setFileInfo swaps in the bean parsed from the answer.
     */
    private FileInfoBean fileInfo = new FileInfoBean();
    /**
     * Final, like statistics, so the same object lasts for the context's life. Callers fill its
     * public fields directly.
     */
    private final TraceInfo traceInfo = new TraceInfo();
    private final Statistics statistics = new Statistics();

    public int getTaskId() {
        return taskId;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setCallbackType(int callbackType) {
        this.callbackType = callbackType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setTransferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getServerCode() {
        return serverCode;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    public FileInfoBean getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfoBean fileInfo) {
        this.fileInfo = fileInfo;
    }

    public TraceInfo getTraceInfo() {
        return traceInfo;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    /** A download's trace: where it went and how long its steps took. */
    public static class TraceInfo {
        public long startTime;
        public long checkReadyCost;
        public long offset;
        public String url;
        public String requestIdInfo;
        public String networkType;
    }

    /** An upload's timings. */
    public static class Statistics {
        public long startTime;
        public long md5Duration;
        public long uploadDuration;
        public String url;
    }
}
