/*
 * Holds list parameters for a bucket: name and prefix come from the constructor, while marker and
 * delimiter default to empty and maxKeys defaults to 1000.
 */
package com.meituan.android.mss.bucket;

public class GetBucketRequest {

    public String marker = "";
    public long maxKeys = 1000L;
    public String delimiter = "";

    public String bucketName;
    public String prefix;

    public GetBucketRequest(String bucketName, String prefix) {
        this.bucketName = bucketName;
        this.prefix = prefix;
    }
}
