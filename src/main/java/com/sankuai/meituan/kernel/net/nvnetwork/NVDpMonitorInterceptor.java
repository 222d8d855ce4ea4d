/*
 * Tags each request with a catCommand and attaches a monitor code and extend map to its response.
 * Before proceeding, monitor fills catCommand from host plus path when missing, classifies the
 * request Content-Type, reads the parse header and removes the Crawler-Filter header. When the
 * response arrives, processResponse picks the monitor code: an empty-body code for empty 2xx
 * bodies, a business code parsed from the body for parseable 2xx responses, 8900 for a
 * crawler-flagged forbidden response, or else the HTTP status; fillCatExtendMap then records it
 * with the trace id.
 */
package com.sankuai.meituan.kernel.net.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.utils.DpMonitorUtil;
import com.sankuai.meituan.retrofit2.MediaType;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class NVDpMonitorInterceptor implements RxInterceptor {

    /**
     * True only for a 403 whose X-Forbid-Reason header equals the fixed marker, compared ignoring
     * case; a null response or null headers give false.
     */
    private static boolean isForbidden(Response response) {
        boolean forbidden = false;
        if (response != null && response.statusCode() == 403) {
            if (response.headers() != null) {
                forbidden = ".".equalsIgnoreCase(response.headers().get("X-Forbid-Reason"));
            }
        }
        return forbidden;
    }

    private Observable<Response> monitor(final RxChain chain) {
        Request originalRequest = chain.request();
        if (originalRequest == null) {
            // A null request is still passed down the chain, leaving its handling to the next
            // interceptor.
            return chain.proceed(null);
        } else {
            String catCommand = originalRequest.catCommand();
            if (TextUtils.isEmpty(catCommand)) {
                String url = originalRequest.url();
                if (!TextUtils.isEmpty(url)) {
                    URL u = null;
                    try {
                        u = new URL(url);
                    } catch (MalformedURLException ignore) {
                    }

                    if (u != null) {
                        // Example: a URL with host h and path /a/b?x=1 gives catCommand h/a/b,
                        // since the query and port are dropped; an unparseable URL leaves
                        // catCommand empty.
                        catCommand = u.getHost() + u.getPath();
                        originalRequest = originalRequest.newBuilder().catCommand(catCommand).build();
                    }
                }
            } else {
                originalRequest = originalRequest.newBuilder().catCommand(catCommand).build();
            }
            boolean parse = true;
            boolean crawlerFlag = false;
            // responseKind stays 1 unless the request Content-Type is application/x-thrift (2) or
            // contains html in any case (3); only kind 1 allows body parsing.
            int responseKind = 1;
            HashMap<String, String> headers = originalRequest.headers();
            if (headers != null) {
                String contentType = headers.get("Content-Type");
                if (!TextUtils.isEmpty(contentType)) {
                    if (contentType.equalsIgnoreCase("application/x-thrift")) {
                        responseKind = 2;
                    } else if (contentType.toUpperCase().contains("html".toUpperCase())) {
                        responseKind = 3;
                    }
                }
                String parseFlag = headers.get("parse");
                if (!TextUtils.isEmpty(parseFlag)) {
                    // Any parse value other than false, ignoring case, leaves parsing on.
                    parse = !parseFlag.equalsIgnoreCase("false");
                }
                // remove both reads the flag and deletes it from the map, and the map is set back
                // so the rebuilt request carries headers without Crawler-Filter.
                crawlerFlag = "true".equalsIgnoreCase(headers.remove("Crawler-Filter"));
                originalRequest = originalRequest.newBuilder().headers(headers).build();
            }
            final Request finalRequest = originalRequest;
            final boolean parseFlag = parse && responseKind == 1;
            final boolean crawlerFlag1 = crawlerFlag;
            return chain.proceed(originalRequest)
                    .map(new Func1<Response, Response>() {
                        @Override
                        public Response call(Response response) {
                            return processResponse(finalRequest, response, parseFlag, crawlerFlag1);
                        }
                    });
        }
    }

    /**
     * Builds the extend map from status, monitor code and URL, takes M-TraceId from the request
     * headers first and the response headers as fallback, then merges into any map already on the
     * response, keeping its other keys and overwriting matching ones.
     */
    private void fillCatExtendMap(Request request, Response response, int nativeErrorCode) {
        if (request != null && response != null) {
            Map<String, String> extendMap = DpMonitorUtil.buildCatExtendMap("shark", response.statusCode(),
                    String.valueOf(nativeErrorCode), request.url());
            String traceId = null;
            if (request.headers() != null) {
                traceId = request.headers().get("M-TraceId");
            }
            if (TextUtils.isEmpty(traceId) && response.headers() != null) {
                traceId = response.headers().get("M-TraceId");
            }
            if (!TextUtils.isEmpty(traceId)) {
                extendMap.put("M-TraceId", traceId);
            }
            Map<String, String> existing = response.getCatExtendMap();
            if (existing == null) {
                response.setCatExtendMap(extendMap);
            } else {
                existing.putAll(extendMap);
            }
        }
    }

    private Response processResponse(Request finalRequest, Response response, boolean parseFlag, boolean crawlerFlag) {
        // Headers and the extend map are made non-null first, so the header lookups and the put
        // below cannot hit null.
        if (response.headers() == null) {
            response = response.newBuilder().headers(new HashMap<String, String>()).build();
        }
        if (response.getCatExtendMap() == null) {
            response.setCatExtendMap(new HashMap<String, String>());
        }
        byte[] b = response.result();
        int statusCode = response.statusCode();
        // The 2xx test below uses this replaced code, so whether parsing runs for an empty body
        // depends on the value DpMonitorUtil returns.
        if ((b == null || b.length == 0) && 2 == statusCode / 100) {
            statusCode = DpMonitorUtil.getEmptyBodyCode();
        }
        if (2 == statusCode / 100 && parseFlag) {
            String contentType = response.headers().get("Content-Type");
            MediaType mediaType = null;
            if (!TextUtils.isEmpty(contentType)) {
                mediaType = MediaType.parse(contentType);
            }
            // UTF-8 is the fallback when the response Content-Type is missing or names no charset.
            Charset charset = Charset.forName("UTF-8");
            if (mediaType != null && mediaType.charset() != null) {
                charset = mediaType.charset();
            }
            String dpContentEncodingName = response.headers().get("Content-Encoding");
            statusCode = DpMonitorUtil.parseBusinessCode(b, charset, dpContentEncodingName);
            // The parsed business code replaces the HTTP status as the monitor code and is also
            // exposed as the nt_business_code response header.
            response.headers().put("nt_business_code", String.valueOf(statusCode));
        } else if (crawlerFlag && isForbidden(response)) {
            statusCode = 8900;
        }
        fillCatExtendMap(finalRequest, response, statusCode);
        return response.newBuilder().monitorCode(statusCode).build();
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        return monitor(chain);
    }
}
