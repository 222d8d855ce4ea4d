/*
 * OkHttp interceptor that records the response body's content length and media subtype into
 * ImageCacheUtil when the "image_download" monitoring rule matches. When the rule does not match,
 * it only passes the request on, and prints a notice in debug mode. Once a response exists,
 * failures while recording are swallowed and the caller still gets the network result. Failures
 * before that point are rethrown.
 */
package com.sankuai.meituan.skyeye.library.image.interceptor;

import com.sankuai.meituan.skyeye.library.core.MonitorRuleDelegate;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;
import com.sankuai.meituan.skyeye.library.image.ImageCacheUtil;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SkyeyePicassoMonitorInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!MonitorRuleDelegate.getInstance().matchRule("image_download",null, false)){
            if (SkyeyeCenter.debug) {
                System.out.println(String.format("Bussiness-Monitor" + ":Report-Block:[module:%s],[type:%s]", "image_download", "null"));
            }
            return chain.proceed(chain.request());
        }
        Request request = chain.request();
        Response response = null;

        try {
            response = chain.proceed(request);
            if (request != null && response != null && response.body() != null) {
                ResponseBody body = response.body();
                Map map = new HashMap();
                map.put("size", body.contentLength());
                // The subtype is the part after the slash, so "image/webp" is stored as "webp".
                if (body.contentType() != null) {
                    map.put("type", response.body().contentType().subtype());
                } else {
                    map.put("type", "");
                }
                // Keyed by the string form of the request URL, so lookups must pass the same string.
                ImageCacheUtil.putCacheInfo(request.urlString(), map);
            }
        } catch (Exception e){
            // No response means proceed itself failed, so the error is propagated instead of
            // returning null.
            if (response == null) {
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
                throw (RuntimeException) e;
            }
            // monitoring must not affect the request
        }
        return response;

    }
}
