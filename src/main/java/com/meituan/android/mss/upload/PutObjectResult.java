/*
 * Wraps one of two kinds of upload result. Each constructor sets one field and leaves the other
 * null, so readers check which field is non-null.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.model.MssBaseResult;
import com.meituan.android.mss.model.S3UploadResult;
import com.meituan.android.mss.model.VenusUploadResult;

public class PutObjectResult extends MssBaseResult {

    public VenusUploadResult venusResult;

    public S3UploadResult s3Result;

    public PutObjectResult(VenusUploadResult result) {
        this.venusResult = result;
    }

    public PutObjectResult(S3UploadResult result) {
        this.s3Result = result;
    }
}
