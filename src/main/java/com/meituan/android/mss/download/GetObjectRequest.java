package com.meituan.android.mss.download;

import com.meituan.android.mss.net.MssBaseRequest;

public class GetObjectRequest extends MssBaseRequest {

    public Range range;

    public GetObjectRequest(String bucket, String filePath) {
        // The two-argument form passes a null range.
        this(bucket, filePath, null);
    }

    public GetObjectRequest(String bucket, String filePath, Range range) {
        this.bucket = bucket;
        this.key = filePath;
        this.range = range;
        enabled = true; //下载默认开启
    }
}
