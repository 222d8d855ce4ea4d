/*
 * Holds the bucket name and object key that identify one object to delete, in public mutable
 * fields.
 */
package com.meituan.android.mss.object;

/**
 * 删除对象.
 */
public class DeleteObjectRequest {
    public String bucketName;

    public String objectKey;

    public DeleteObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }
}
