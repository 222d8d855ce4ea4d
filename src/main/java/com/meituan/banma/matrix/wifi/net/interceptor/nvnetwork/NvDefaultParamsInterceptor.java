/*
 * Adds a fixed map of key/value pairs to each outgoing request before passing it down the chain.
 * intercept chooses the route. A null or empty map lets the request through unchanged, GET
 * requests get the pairs added to the URL query, and every other method gets them merged into the
 * body. The body path separates three cases: a missing or empty input, a FormInputStream whose
 * params can be extended, and a raw stream already labelled as a form, to which an encoded suffix
 * is appended. Any other body is sent as it is.
 */
package com.meituan.banma.matrix.wifi.net.interceptor.nvnetwork;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.util.FormInputStream;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.matrix.wifi.utils.IOUtils;
import com.meituan.banma.matrix.wifi.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NvDefaultParamsInterceptor implements Interceptor {
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String TAG = "NvDefaultParamsInterceptor";

    /**
     * The constructor stores the caller's own map instance, so later edits to that map change what
     * following requests receive.
     */
    private HashMap<String, String> map;

    public NvDefaultParamsInterceptor(@NonNull HashMap<String, String> map) {
        this.map = map;
    }

    private Request addQueryParams(Request oldRequest) {
        String newUrl = UrlUtils.appendQueryParameters(oldRequest.url(), map);
        return oldRequest.newBuilder().url(newUrl).build();
    }

    private Request addBodyParams(Request oldRequest) {
        InputStream originInput = oldRequest.input();
        // A null stream, a stream reporting zero available bytes, and a stream whose available()
        // throws all count as empty, and each is replaced by a new form body built only from the
        // map.
        boolean shouldBeFormInputStream = isEmptyStream(originInput);
        if (shouldBeFormInputStream) {
            // The form content type is set through headers() before building, because the
            // replacement body is form-encoded.
            oldRequest.headers().put("Content-Type", FORM_CONTENT_TYPE);
            FormInputStream newInput = new FormInputStream(map);
            return oldRequest.newBuilder().input(newInput).build();
        } else {
            if (originInput instanceof FormInputStream) {
                ((FormInputStream) originInput).getParams().putAll(map);
                // The original FormInputStream is reused after putAll extended its params in
                // place, so a key present in both keeps the map's value.
                return oldRequest.newBuilder().input(originInput).build();
            } else {
                String contentType = oldRequest.headers().get("Content-Type");
                // Only a raw stream already declared as form-encoded is extended. Any other
                // non-empty body falls through to the final return unchanged.
                if (FORM_CONTENT_TYPE.equals(contentType)) {  // content-type 已经在 param 或者 body 中加入

                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        IOUtils.copyStreamCapped(originInput, baos);

                        StringBuilder sb = new StringBuilder();
                        // The leading ampersand joins the new pairs to the copied body. For
                        // example, body a=1 with map {b=2, c=3} becomes a=1&b=2&c=3, with the pair
                        // order set by the HashMap. Keys and values are written exactly as stored.
                        sb.append("&");
                        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> next = iterator.next();
                            sb.append(next.getKey());
                            sb.append("=");
                            sb.append(next.getValue());
                            // The separator goes only between pairs, so the suffix never ends with
                            // an ampersand.
                            if (iterator.hasNext()) {
                                sb.append("&");
                            }
                        }
                        String newParamsStr = sb.toString();
                        // The UTF-8 bytes of the suffix are written after the copied body bytes in
                        // the same buffer.
                        baos.write(newParamsStr.getBytes("UTF-8"));
                        ByteArrayInputStream newBaosInput = new ByteArrayInputStream(baos.toByteArray());
                        return oldRequest.newBuilder().input(newBaosInput).build();

                    } catch (Exception e) {
                        // Any failure while copying or encoding is logged, and the request is sent
                        // without the extra pairs.
                        LogUtils.logThrowable(TAG, e);
                        return oldRequest;
                    }

                }
            }
        }
        return oldRequest;
    }

    /**
     * available() only estimates the bytes readable without blocking, so a stream that could still
     * deliver data but reports 0 is treated as empty too.
     */
    private boolean isEmptyStream(InputStream in) {
        if (in == null) {
            return true;
        }
        try {
            if (in.available() == 0) {
                return true;
            }
        } catch (IOException e) {
            LogUtils.logThrowable(TAG, e);
            return true;
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) {
        Request originalRequest = chain.request();

        // With nothing to add, the request is passed on untouched.
        if (map == null || map.isEmpty()) {
            return chain.proceed(originalRequest);
        } else if ("GET".equalsIgnoreCase(originalRequest.method())) { // GET 请求把 map 以参数的形势放进 param 中
            return chain.proceed(addQueryParams(originalRequest));
        } else {  // 非 GET 请求把 map 放入 body 中
            return chain.proceed(addBodyParams(originalRequest));
        }

    }

}
