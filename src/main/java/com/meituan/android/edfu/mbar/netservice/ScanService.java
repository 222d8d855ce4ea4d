/*
 * Retrofit service that posts an image scan request as the body to /v1/image/scan and returns an
 * Rx Observable of the reply, wrapped in BaseResult with a CodeResult as its result.
 */
package com.meituan.android.edfu.mbar.netservice;

import com.meituan.android.edfu.mbar.netservice.bean.BaseResult;
import com.meituan.android.edfu.mbar.netservice.bean.CodeResult;
import com.meituan.android.edfu.mbar.netservice.bean.ImageScanRequest;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

/**
 * The scan service's image recognition call.
 */
public interface ScanService {

    @POST("/v1/image/scan")
    Observable<BaseResult<CodeResult>> scanCodeImage(@Body ImageScanRequest request);
}
