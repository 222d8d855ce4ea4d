/*
 * Declares the POST endpoints used for location reporting. Each takes its full target URL per call
 * and returns the raw response as an RxJava Observable of String. Only report takes a typed body;
 * the other three take a RequestBody the caller has already built.
 */
package com.sankuai.saas.biz.location.api;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import rx.Observable;

public interface Api {

    @POST
    Observable<String> report(
            @Url String url,
            @Body ReportBody reportRequest
    );

    @Keep
    class ReportBody {
        public String latitude;
        public String longitude;
        public String accuracy;
        public String speed;
        public String time;
        public String storeId;
        public String bearing;
        public String provider;
    }

    @POST
    Observable<String> reportError(
            @Url String url,
            @Body RequestBody body
    );

    @POST
    Observable<String> reportPatchLog(
            @Url String url,
            @Body RequestBody body
    );

    @POST
    Observable<String> batchReport(
            @Url String url,
            @Body RequestBody body
    );

}
