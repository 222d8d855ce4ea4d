package com.dianping.gryphon;

/**
 * The disk cache buckets gryphon keeps its entries in; each bucket is one DPCache bucket.
 */
public enum GPCacheBucket {
    DEFAULT("gryphon_default");

    public final String bucketName;

    GPCacheBucket(String bucketName) {
        this.bucketName = bucketName;
    }
}
