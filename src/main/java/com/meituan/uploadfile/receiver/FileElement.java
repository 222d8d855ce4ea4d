/*
 * Mutable record for one file to upload: its key, path, MIME type and a StringBuilder of log text,
 * plus byte counts, retry count, write time, day and upload status that are set after
 * construction.
 */
package com.meituan.uploadfile.receiver;

public class FileElement {
    /**
     * Values stored through setStatus; a new element's status is the int default 0, which equals
     * STATUS_PENDING.
     */
    public static final int STATUS_UPLOADED = 1;

    public static final int STATUS_PENDING = 0;
    public String key;
    public String path;
    public String mimeType;
    /**
     * Stored by reference, so text the caller appends to the same builder after construction is
     * visible here.
     */
    public StringBuilder log;
    private long totalBytes;
    private long uploadedBytes;
    private int retryCount;
    private long timestamp;
    private long day;
    private int status;

    /**
     * Only the four identifying fields are set; byte counts, retries, timestamp and day stay 0
     * until their setters run.
     */
    public FileElement(String key, String path, StringBuilder log, String mimeType) {
        this.key = key;
        this.log = log;
        this.path = path;
        this.mimeType = mimeType;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public void setRetryCount(int updateRetryCount) {
        this.retryCount = updateRetryCount;
    }

    /**
     * When the file was written, in milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The local day the file was written, as yyyyMMdd.
     */
    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    /**
     * STATUS_PENDING or STATUS_UPLOADED.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
