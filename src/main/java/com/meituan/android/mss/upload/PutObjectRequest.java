/*
 * Describes an upload target by bucket and key, with optional path, file length, content type, MD5
 * switch and timeout. The shorter constructors default the path to an empty string and the timeout
 * to 0.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.net.MssBaseRequest;

public class PutObjectRequest extends MssBaseRequest {

    public String uploadPath;

    public long fileLength;

    public String contentType;

    public boolean contentMd5Enabled = false;

    public int timeout;

    public PutObjectRequest(String bucket, String key) {
        this(bucket, key, "");
    }

    public PutObjectRequest(String bucket, String key, String uploadPath) {
        this(bucket, key, uploadPath, 0);
    }

    public PutObjectRequest(String bucket, String key, String uploadPath, int timeout) {
        this.bucket = bucket;
        this.key = key;
        this.uploadPath = uploadPath;
        this.enabled = false;
        this.timeout = timeout;
    }

}
