/*
 * Carries the name of a bucket to delete, given to the constructor.
 */
package com.meituan.android.mss.bucket;

public class DeleteBucketRequest {

    public String bucketName;

    public DeleteBucketRequest(String bucketName) {
        this.bucketName = bucketName;
    }
}
