package com.sankuai.saas.foundation.network.api;

import com.google.gson.JsonElement;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

import rx.Observable;

/**
 * 基础Api
 * 用于通过url发送Request
 */
public interface BasicApi {

    /**
     * 发送Get请求
     *
     * @param url              接口路径
     * @param headerParams     请求头参数
     * @param queryParams      query参数
     * @return Get请求Observable
     */
    @GET
    Observable<JsonElement> getRequest(@Url String url,
                                            @HeaderMap Map<String, String> headerParams,
                                            @QueryMap Map<String, String> queryParams);

    /**
     * 发送Get请求
     * 以原始字节码返回，不进行其他处理
     *
     * @param url              接口路径
     * @param headerParams     请求头参数
     * @param queryParams      query参数
     * @return 原始ResponseBody
     */
    @GET
    Observable<ResponseBody> getRawRequest(@Url String url,
                                           @HeaderMap Map<String, String> headerParams,
                                           @QueryMap Map<String, String> queryParams);

    /**
     * 发送Post请求
     *
     * @param url            接口路径
     * @param headerParams   请求头参数
     * @param body           请求体
     * @return Post请求Observable
     */
    @POST
    Observable<JsonElement> postRequest(@Url String url,
                                             @HeaderMap Map<String, String> headerParams,
                                             @Body RequestBody body);

    /**
     * 发送Post请求
     * 以原始字节码返回，不进行其他处理
     *
     * @param url              接口路径
     * @param headerParams     请求头参数
     * @param body             请求体
     * @return 原始ResponseBody
     */
    @POST
    Observable<ResponseBody> postRawRequest(@Url String url,
                                            @HeaderMap Map<String, String> headerParams,
                                            @Body RequestBody body);

    /**
     * 使用客户端主动对服务端进行心跳包检查时使用的Api
     *
     * @return 请求结果
     */
    @GET("api/monitor/alive")
    Observable<String> checkHeartBeat();
}
