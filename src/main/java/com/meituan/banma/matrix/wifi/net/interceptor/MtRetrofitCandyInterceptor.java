/*
 * Passes selected requests through CandyUtils, which returns a rewritten destination URI, and
 * sends the request to that URI. The controller decides per URL whether a request is processed at
 * all. For a processed request the interceptor gathers the User-Agent, content type and headers.
 * For POST and other bodied methods it also gathers the serialized body, then picks the CandyUtils
 * call by method. Entries that CandyUtils places in the query map are added as request headers. If
 * no URI comes back, the request is sent as it was.
 */
package com.meituan.banma.matrix.wifi.net.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.candy.CandyUtils;
import com.meituan.android.common.candy.CandyVersion;
import com.meituan.banma.base.common.log.LogUtils;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * candy sdk 请求处理
 */
public class MtRetrofitCandyInterceptor implements Interceptor {

    private static final String TAG = "MtRetrofitCandyInterceptor";

    /**
     * Returning false sends the request on untouched and skips all processing.
     */
    public interface CandyController {

        boolean shouldProcess(String url);

    }

    private final Context context;
    private final CandyController candyController;

    public MtRetrofitCandyInterceptor(Context context, CandyController candyController) {
        this.context = context;
        this.candyController = candyController;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        if (!candyController.shouldProcess(originalRequest.url())) {
            return chain.proceed(originalRequest);
        }

        Map<String, String> query = new HashMap<String, String>();
        HashMap<String, String> header = new HashMap<String, String>();

        // Null when the request sets no User-Agent header.
        String ua = originalRequest.header("User-Agent");

        // Content type comes from the body first and falls back to the Content-Type header when
        // the body gives none or an empty one; it can still end up null.
        String contentType = "";
        RequestBody requestBody = originalRequest.body();
        if (requestBody != null && requestBody.contentType() != null) {
            contentType = requestBody.contentType();
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = originalRequest.header("Content-Type");
        }

        // The header map is a snapshot of the current headers, passed to the POST and other-method
        // calls.
        copyHeaders(header, originalRequest);
        URI destinationUrl = null;
        ByteArrayOutputStream baos = null;
        try {
            // Method names match case-insensitively, so "post" and "POST" take the same path.
            if (originalRequest.method().equalsIgnoreCase("post")) {
                baos = new ByteArrayOutputStream();
                // The whole body is buffered in memory so its bytes can be handed to the
                // processor.
                originalRequest.body().writeTo(baos);
                byte[] body = baos.toByteArray();
                destinationUrl = CandyUtils.candyProcessorPost(context, new URI(originalRequest.url()), body, ua, contentType, query, header, CandyVersion.Ver1_1, null);
                originalRequest = originalRequest.newBuilder().build();

            } else if (originalRequest.method().equalsIgnoreCase("get")) {
                destinationUrl = CandyUtils.candyProcessorGet(context, new URI(originalRequest.url()), ua, contentType, query, CandyVersion.Ver1_1, null);

            } else {
                byte[] body = null;
                // Other methods send body bytes only when the declared length is positive; an
                // unknown length of -1 passes null.
                if (originalRequest.body() != null && originalRequest.body().contentLength() > 0) {
                    baos = new ByteArrayOutputStream();
                    originalRequest.body().writeTo(baos);
                    body = baos.toByteArray();
                }
                destinationUrl = CandyUtils.candyProcessorOther(context, new URI(originalRequest.url()), body, ua, contentType, query, originalRequest.method(), header, CandyVersion.Ver1_1, null);
            }
        } catch (URISyntaxException e) {
            LogUtils.logThrowable(TAG, e);
        } finally {
            if (baos != null) {
                baos.close();
            }
        }
        if (destinationUrl == null) {
            return chain.proceed(originalRequest);
        }

        // toASCIIString percent-encodes any non-ASCII characters in the new URI.
        Request.Builder reqBuilder = originalRequest.newBuilder().url(destinationUrl.toASCIIString());
        Set<Map.Entry<String, String>> queryEntrys = query.entrySet();
        for (Map.Entry<String, String> entry : queryEntrys) {
            reqBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        return chain.proceed(reqBuilder.build());
    }

    /**
     * copy old request headers to new headers
     * @param newHeader new headers
     * @param oldRequest old request which carry old headers
     */
    private void copyHeaders(Map<String, String> newHeader, Request oldRequest) {
        // When a header name repeats, each later value overwrites the earlier one in the map, so
        // only the last one is kept.
        for (int i= 0 , size = oldRequest.headers().size(); i < size; i++) {
            newHeader.put(oldRequest.headers().get(i).getName(), oldRequest.headers().get(i).getValue());
        }
    }

}
