/*
 * Measures the traffic of each request passing through the Retrofit interceptor chain and reports
 * it. Once the rest of the chain returns a response, reportFlow estimates upload size from
 * headers, URL and declared body length. It estimates download size from headers and declared body
 * length. Both values go to MapReport as custom float metrics and to NetworkStatsManager under a
 * path-key-cid name. The response is handed back untouched, so its body is never read here.
 */
package com.sankuai.meituan.mapsdk.mapcore.network.interceptor;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sankuai.meituan.mapsdk.mapcore.report.MapReport;
import com.sankuai.meituan.mapsdk.mapcore.report.NetworkStatsManager;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * 流量统计拦截器
 */
public final class ReportInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Sizes can only be measured once a response exists, so proceeding comes first; an
        // IOException from the chain skips reporting entirely.
        RawResponse response = chain.proceed(request);

        reportFlow(request, response);

        return response;
    }

    private long getResponseSize(RawResponse response) {
        int headersSize = getHeadersSize(response.headers());

        ResponseBody body = response.body();
        long bodySize = 0L;
        if (body != null) {
            long contentLength = body.contentLength();
            // contentLength() returns -1 when the length is unknown, for example with chunked
            // transfer; that body then counts as 0 bytes instead of lowering the total by one.
            if (contentLength != -1) {
                bodySize = contentLength;
            }
        }

        return headersSize + bodySize;
    }

    private long getRequestSize(Request request) {
        // 计算 Request Headers 大小
        final int headersSize = getHeadersSize(request.headers());
        // request url 长度
        int urlSize = request.url().getBytes(StandardCharsets.UTF_8).length;
        // post 请求 body
        RequestBody requestBody = request.body();
        long bodySize = 0L;
        if (requestBody != null) {
            long contentLength = requestBody.contentLength();
            if (contentLength != -1) {
                bodySize = contentLength;
            }
        }

        return headersSize + urlSize + bodySize;
    }

    private int getHeadersSize(List<Header> headers) {
        if (headers != null && headers.size() != 0) {
            StringBuilder result = new StringBuilder();
            for (Header header : headers) {
                result.append(header.getName()).append(header.getValue());
            }
            return (result.toString()).getBytes(StandardCharsets.UTF_8).length;
        } else {
            return 0;
        }
    }

    private void reportFlow(Request request, RawResponse response) {
        if (null == request || null == response) {
            return;
        }
        Uri uri = Uri.parse(request.url());
        LogUtil.log("uri: " + uri.buildUpon().clearQuery().build());
        long requestSize = getRequestSize(request);
        long responseSize = getResponseSize(response);
        // 自定义事件上报
        Map<String, Float> floats = new ArrayMap<>();
        floats.put("MTMapUploadFlow", (float) requestSize);
        floats.put("MTMapDownloadFlow", (float) responseSize);
        MapReport.report(null, floats);

        // 日志上报
        String key = uri.getQueryParameter("key");
        // Only the first eight characters of the key go into the stat name, e.g. abcdefghijk
        // becomes abcdefgh.
        if (key != null && key.length() > 8) {
            key = key.substring(0, 8);
        }
        String path = uri.getPath();
        // String.split drops trailing empty strings, so /v1/tile/ still yields tile as the last
        // segment, while / alone yields an empty array and the segment falls back to NA.
        String[] split = path.split("/");
        String s = "";
        if (split.length > 0) {
            s = split[split.length - 1];
        }
        String cid = uri.getQueryParameter("cid");
        // Example: /v1/tile/render?key=abcdefghijk&cid=7 gives render-abcdefgh-7; any missing or
        // empty part becomes NA.
        String statName = String.format("%s-%s-%s",
                TextUtils.isEmpty(s) ? "NA" : s,
                TextUtils.isEmpty(key) ? "NA" : key,
                TextUtils.isEmpty(cid) ? "NA" : cid);
        NetworkStatsManager.getInstance().record(statName, requestSize, responseSize);
    }

}
