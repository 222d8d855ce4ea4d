package com.meituan.uploadfile.s3;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

import rx.Observable;

/**
 * @ClassName:IMssUrlService
 */
public interface IMssUrlService {

    /*
     * test
     */
    @POST("/api/v2/trace/start/auth")
    Observable<IMssUrlResult> getDevMssAuth(@Body S3UrlDataModel body);

    /*
     * online
     */
    @POST("/locate/v2/trace/start/auth")
    Observable<IMssUrlResult> getMssAuth(@Body S3UrlDataModel body);
}
