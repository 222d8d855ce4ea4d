/*
 * Builds a PutObjectRequest from a bucket name and object key and exposes it unchanged through
 * getPutObjectRequest.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.android.mss.upload.PutObjectRequest;

@Keep
public class PutObjectRequestProxy {
    private final PutObjectRequest mPutObjectRequest;

    public PutObjectRequestProxy(String bucketName, String objectKey) {
        mPutObjectRequest = new PutObjectRequest(bucketName, objectKey);
    }

    public PutObjectRequest getPutObjectRequest() {
        return mPutObjectRequest;
    }
}
