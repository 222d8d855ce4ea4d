/*
 * Declares one form-encoded POST whose full URL is given per call. It sends a serialized upload
 * list, a timestamp, a compression flag and a message type, and delivers the wrapped ReportResult
 * as an Rx Observable.
 */
package com.meituan.banma.matrix.wifi.link.request;

import com.meituan.banma.matrix.wifi.net.BaseBanmaResponse;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import rx.Observable;

public interface ReportApi {
    @FormUrlEncoded
    @POST
    Observable<BaseBanmaResponse<ReportResult>> report(@Url String url,
            @Field("uploadList") String uploadList,
            @Field("reportTimestamp") String reportTimestamp,
            @Field("isCompress") int isCompress,
            @Field("bmMessageType") String bmMessageType);
}
