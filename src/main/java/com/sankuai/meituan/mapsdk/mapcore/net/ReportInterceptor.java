/*
 * Measures the approximate traffic of each request that passes through the interceptor chain and
 * reports it to two places. After the chain returns a response, the request size (header text, URL
 * and body length) and the response size (header text and body length) are computed. Both go to
 * MapReport as upload and download flow values, tagged with the URL's key parameter when it is
 * valid. Both are also recorded in NetworkStatsManager under a tag built from the API name, the
 * key and the cid.
 */
package com.sankuai.meituan.mapsdk.mapcore.net;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sankuai.meituan.mapfoundation.starship.IRequest;
import com.sankuai.meituan.mapfoundation.starship.IResponse;
import com.sankuai.meituan.mapfoundation.starship.Interceptor;
import com.sankuai.meituan.mapsdk.mapcore.report.MapReport;
import com.sankuai.meituan.mapsdk.mapcore.report.NetworkStatsManager;
import com.sankuai.meituan.mapsdk.mapcore.utils.InnerUtils;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class ReportInterceptor implements Interceptor {

    /**
     * Counts the UTF-8 bytes of every key and value joined with no separators, so {"a":"bc"} gives
     * 3; a null or empty map gives 0.
     */
    private int headerBytes(final Map<String, String> headerMap) {
        if (headerMap == null || headerMap.size() == 0) return 0;
        StringBuilder sb = new StringBuilder();
        for (String key : headerMap.keySet()) {
            sb.append(key).append(headerMap.get(key));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8).length;
    }

    private long requestBytes(IRequest request) {
        int headerBytes = headerBytes(request.getHeaders());
        int urlBytes = request.url().getBytes(StandardCharsets.UTF_8).length;
        IRequest.IRequestBody requestBody = request.body();
        long bodyBytes = 0;
        if (requestBody != null) {
            long length = requestBody.contentLength();
            // A content length of -1 is counted as 0, so such bodies add nothing to the total.
            bodyBytes = length == -1 ? 0 : length;
        }
        return headerBytes + urlBytes + bodyBytes;
    }

    private long responseBytes(IResponse response) {
        int headerBytes = headerBytes(response.getHeaders());
        IResponse.IResponseBody responseBody = response.body();
        long bodyBytes = 0;
        if (responseBody != null) {
            long length = responseBody.contentLength();
            bodyBytes = length == -1 ? 0 : length;
        }
        // Unlike the request size, the URL is not counted here; only headers and body are.
        return headerBytes + bodyBytes;
    }

    private void reportFlow(IRequest request, IResponse response) {
        // Nothing is reported unless both the request and the response are present.
        if (request != null && response != null) {
            Uri uri = Uri.parse(request.url());
            LogUtil.log("uri: " + uri);
            long requestBytes = requestBytes(request);
            long responseBytes = responseBytes(response);
            String mapKey = uri.getQueryParameter("key");
            Map<String, String> tags = new ArrayMap<>();
            if (InnerUtils.isValidKey(mapKey)) {
                tags.put("mapKey", mapKey);
            }
            Map<String, Float> values = new ArrayMap<>();
            values.put("MTMapUploadFlow", (float) requestBytes);
            values.put("MTMapDownloadFlow", (float) responseBytes);
            MapReport.reportRaptor(tags, values);
            // The Raptor tag above keeps the full key; only the stats tag uses the first 8
            // characters.
            if (mapKey != null && mapKey.length() > 8) {
                mapKey = mapKey.substring(0, 8);
            }
            // The API name is the last path segment, so "/v1/search" gives "search".
            String[] paths = uri.getPath().split("/");
            String apiName = "";
            if (paths.length > 0) {
                apiName = paths[paths.length - 1];
            }
            String cid = uri.getQueryParameter("cid");
            // An empty part becomes "NA", so with no cid the tag reads like "search-abcdefgh-NA".
            String tag = String.format("%s-%s-%s",
                    TextUtils.isEmpty(apiName) ? "NA" : apiName,
                    TextUtils.isEmpty(mapKey) ? "NA" : mapKey,
                    TextUtils.isEmpty(cid) ? "NA" : cid);
            NetworkStatsManager.getInstance().recordFlow(tag, requestBytes, responseBytes);
        }
    }

    @Override
    public IResponse intercept(Chain chain) throws IOException {
        IRequest request = chain.request();
        IResponse response = chain.proceed(request);
        reportFlow(request, response);
        return response;
    }
}
