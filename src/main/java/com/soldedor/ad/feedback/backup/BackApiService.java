package com.soldedor.ad.feedback.backup;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * Posts the logs to the backup url itself (the reporter's base url, set by the horn's "backup_url"), with
 * the caller's headers.
 */
public interface BackApiService {
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST(".")
    Observable<ResponseBody> uploadLog(@Body String logs, @HeaderMap Map<String, String> headers);
}
