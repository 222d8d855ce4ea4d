/*
 * Wraps the raw network Response returned when a multipart upload is aborted.
 */
package com.meituan.android.mss.upload;

import com.sankuai.meituan.retrofit2.Response;

/**
 * 中断分块上传返回结果
 */
public class AbortMultipartUploadResult {
    public Response response;

    public AbortMultipartUploadResult(Response response) {
        this.response = response;
    }
}
