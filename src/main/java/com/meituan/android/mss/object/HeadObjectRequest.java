/*
 * Holds the bucket name and object key that identify one object whose metadata is requested.
 */
package com.meituan.android.mss.object;

/**
 * 获取对象元数据.
 */
public class HeadObjectRequest {
    public String bucketName;
    public String objectKey;

    public HeadObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }
}
