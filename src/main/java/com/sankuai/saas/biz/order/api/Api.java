// The order backend's HTTP API: order polling, push acks and print config.
package com.sankuai.saas.biz.order.api;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.saas.biz.order.model.PollingBody;
import com.sankuai.saas.biz.order.model.PrintConfigInfo;
import com.sankuai.saas.biz.order.model.PrintInfoBody;
import com.sankuai.saas.biz.order.model.PrintPushAckBody;
import com.sankuai.saas.biz.order.model.PushAckBody;

import java.util.Map;

import rx.Observable;

/**
 * Each method POSTs its body to a path relative to the Retrofit base URL, adds the map's entries
 * as query parameters, and returns an rx Observable that emits the response.
 */
public interface Api {

    @POST("order/polling")
    Observable<String> orderPolling(@QueryMap Map<String, String> queryParams, @Body PollingBody body);

    @POST("order/push/ack")
    Observable<String> orderPushAck(@QueryMap Map<String, String> queryParams, @Body PushAckBody body);

    @POST("print/push/ack")
    Observable<String> printPushAck(@QueryMap Map<String, String> queryParams, @Body PrintPushAckBody body);

    /**
     * Only this call is converted to a model type; the other three yield the raw response body as
     * a String for the caller to parse.
     */
    @POST("print/info")
    Observable<PrintConfigInfo> printInfo(@QueryMap Map<String, String> queryParams, @Body PrintInfoBody body);
}
