/*
 * Holds one PutObjectResult, either built from a Venus or S3 upload result or adopted as is, and
 * returns that same instance from getPutObjectResult.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.android.mss.model.S3UploadResult;
import com.meituan.android.mss.model.VenusUploadResult;
import com.meituan.android.mss.upload.PutObjectResult;

@Keep
public class PutObjectResultProxy {
    private final PutObjectResult mPutObjectResult;

    public PutObjectResultProxy(VenusUploadResult venusUploadResult) {
        mPutObjectResult = new PutObjectResult(venusUploadResult);
    }

    public PutObjectResultProxy(S3UploadResult s3UploadResult) {
        mPutObjectResult = new PutObjectResult(s3UploadResult);
    }

    /**
     * Adopts an existing result without wrapping it again; a null here is later returned as null.
     */
    public PutObjectResultProxy(PutObjectResult putObjectResult) {
        mPutObjectResult = putObjectResult;
    }

    public PutObjectResult getPutObjectResult() {
        return mPutObjectResult;
    }
}
