/*
 * Holds a bucket name and ACL for creating a bucket; the one-argument constructor uses the ACL
 * "private".
 */
package com.meituan.android.mss.bucket;

public class PutBucketRequest {

    public String bucketName;

    public String acl;

    public PutBucketRequest(String bucketName, String acl) {
        this.bucketName = bucketName;
        this.acl = acl;
    }

    public PutBucketRequest(String bucketName) { this(bucketName, "private"); }
}
