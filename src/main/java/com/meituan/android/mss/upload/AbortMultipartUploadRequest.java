package com.meituan.android.mss.upload;

/**
 * 中止分片上传: the object and the upload id to abort.
 */
public class AbortMultipartUploadRequest {
    public String bucket;

    public String key;

    public String uploadId;

    public AbortMultipartUploadRequest(String bucket, String key, String uploadId) {
        this.bucket = bucket;
        this.key = key;
        this.uploadId = uploadId;
    }
}
