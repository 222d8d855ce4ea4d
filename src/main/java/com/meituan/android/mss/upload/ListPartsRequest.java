package com.meituan.android.mss.upload;

/**
 * 列出已上传分片: the object and the upload id whose parts are listed.
 */
public class ListPartsRequest {
    public String bucket;

    public String key;

    public String uploadId;

    public ListPartsRequest(String bucket, String key, String uploadId) {
        this.bucket = bucket;
        this.key = key;
        this.uploadId = uploadId;
    }
}
