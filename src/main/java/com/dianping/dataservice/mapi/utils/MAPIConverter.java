/*
 * Converts between MApi request and response types and nvnetwork's Request and Response.
 * toNvRequest copies headers, URL, method, body input, cache type and timeout. A BasicMApiRequest
 * supplies the remaining builder settings from its own getters, while any other request type gets
 * fixed defaults. toMApiResponse turns the header map into name/value pairs and decodes the result
 * through MapiProtocol.
 */
package com.dianping.dataservice.mapi.utils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.cache.CacheType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAPIConverter {

    public static Request toNvRequest(MApiRequest mapiRequest, boolean isLx) {
        // Headers with repeated names collapse into one entry, and the last value wins.
        final HashMap<String, String> headers = new HashMap<>();
        if (mapiRequest.headers() != null) {
            for (NameValuePair pair : mapiRequest.headers()) {
                headers.put(pair.getName(), pair.getValue());
            }
        }
        // Set after copying, so it replaces any same-named header coming from the request.
        if (isLx) {
            headers.put("x-mapi-yoda-clear", "true");
        }

        Request.Builder builder = new Request.Builder()
                .tag(mapiRequest)
                .url(mapiRequest.url())
                .method(mapiRequest.method())
                .input(mapiRequest.input())
                .headers(headers)
                .defaultCacheType(toNvCacheType(mapiRequest.getCacheType()))
                .timeout((int) mapiRequest.timeout());
        if (mapiRequest instanceof BasicMApiRequest) {
            BasicMApiRequest basicMApiRequest = (BasicMApiRequest) mapiRequest;
            // Mapping as written: samplingRate takes getMaxRetries() for non-gzip requests and 0
            // otherwise, isFailOver takes isCacheEnabled(), isPostFailOver takes isSignDisabled(),
            // cacheKey takes getTag(), and catCommand takes serverName.
            builder.samplingRate(!mapiRequest.isGzip() ? basicMApiRequest.getMaxRetries() : 0)
                    .isFailOver(basicMApiRequest.isCacheEnabled())
                    .isPostFailOver(basicMApiRequest.isSignDisabled())
                    .hostnameVerifier(basicMApiRequest.getHostnameVerifier())
                    .sslSocketFactory(basicMApiRequest.getSslSocketFactory())
                    .cacheKey(basicMApiRequest.getTag())
                    .catCommand(basicMApiRequest.serverName);
        } else {
            // Other request types get samplingRate 100, or 0 when gzip, failover on, post failover
            // off, and no custom hostname verifier, socket factory, cache key or command.
            builder.samplingRate(mapiRequest.isGzip() ? 0 : 100)
                    .isFailOver(true)
                    .isPostFailOver(false)
                    .hostnameVerifier(null)
                    .sslSocketFactory(null)
                    .cacheKey(null)
                    .catCommand(null);
        }
        builder.disableInterceptors(2);
        return builder.build();
    }

    /**
     * Matches each MApi cache type by identity; null or any unlisted value becomes DISABLED.
     */
    private static CacheType toNvCacheType(com.dianping.dataservice.mapi.CacheType type) {
        if (type == com.dianping.dataservice.mapi.CacheType.DISABLED) {
            return CacheType.DISABLED;
        }
        if (type == com.dianping.dataservice.mapi.CacheType.NORMAL) {
            return CacheType.NORMAL;
        }
        if (type == com.dianping.dataservice.mapi.CacheType.HOURLY) {
            return CacheType.HOURLY;
        }
        if (type == com.dianping.dataservice.mapi.CacheType.DAILY) {
            return CacheType.DAILY;
        }
        if (type == com.dianping.dataservice.mapi.CacheType.CRITICAL) {
            return CacheType.CRITICAL;
        }
        if (type == com.dianping.dataservice.mapi.CacheType.SERVICE) {
            return CacheType.SERVICE;
        }
        return CacheType.DISABLED;
    }

    public static MApiResponse toMApiResponse(Response response) {
        final List<NameValuePair> headers = new ArrayList<>();
        // A null header map yields an empty list rather than null.
        if (response.headers() != null) {
            for (Map.Entry<String, String> header : response.headers().entrySet()) {
                headers.add(new BasicNameValuePair(header.getKey(), header.getValue()));
            }
        }
        // Only a non-null result is decoded; otherwise the response message is null.
        Object msg = response.result() != null ? MapiProtocol.decodeValue(response.result()) : null;

        // Status, decoded message, headers, raw bytes, error, cache flag and last cache time are
        // carried over in this constructor's argument order.
        return new BasicMApiResponse(
                response.statusCode(),
                msg,
                headers,
                response.rawData(),
                response.error(),
                response.isCache(),
                response.lastCacheTime()
        );
    }
}
