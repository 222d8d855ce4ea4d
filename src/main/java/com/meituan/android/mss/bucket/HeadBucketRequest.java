/*
 * Carries the name of a bucket for a head request, given to the constructor.
 */
package com.meituan.android.mss.bucket;

public class HeadBucketRequest {

    public String bucketName;

    public HeadBucketRequest(String bucketName) {
        this.bucketName = bucketName;
    }
}
