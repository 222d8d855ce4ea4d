package com.meituan.android.mss.object;

/**
 * 复制对象: copies fromBucket/fromObject to desBucket/desObject. The optional fields are sent as
 * the matching x-amz-copy-source-* and x-amz-metadata-directive headers; null ones are left out.
 */
public class CopyObjectRequest {
    public String fromBucket;

    public String fromObject;

    public String desBucket;

    public String desObject;

    public String metadataDirective;

    public String copySourceIfMatch;

    public String copySourceIfNoneMatch;

    public String copySourceIfUnmodifiedSince;

    public String copySourceIfModifiedSince;

    public CopyObjectRequest(String fromBucket, String fromObject, String desBucket, String desObject) {
        this.fromBucket = fromBucket;
        this.fromObject = fromObject;
        this.desBucket = desBucket;
        this.desObject = desObject;
    }
}
