/*
 * Final interceptor, which performs the actual HTTP exchange. It reads the request that reached
 * it, chooses the URL and headers, and calls HttpRequest according to the type code. It then turns
 * the result into a NetResponse with timing, an error code and single-value headers.
 */
package com.sankuai.xm.network.net.http;

import android.text.TextUtils;

import com.sankuai.xm.network.httpurlconnection.HttpRequest;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerInterceptor implements HttpInterceptor {
    @Override
    public NetResponse intercept(HttpChain chain) throws Exception {
        NetRequest request = chain.getRequest();

        int timeout = (int) request.getReadTimeout();
        int connectTimeout = (int) request.getConnectTimeout();

        String url = request.getUrl();
        Map<String, String> headers = request.getHeaders();

        // A non-empty baseUrl replaces url, and only then are extraHeaders merged. The merge
        // writes into the request's own header map when one exists, so repeated sends keep the
        // additions.
        if (!TextUtils.isEmpty(request.getBaseUrl())) {
            url = request.getBaseUrl();
            if (headers == null) {
                headers = new HashMap<>();
            }
            if (request.getExtraHeaders() != null) {
                headers.putAll(request.getExtraHeaders());
            }
        }

        long startTime = System.currentTimeMillis();
        HttpRequest.Result result = null;
        // Type codes: 1 POST, 0 GET, 2 PUT, 3 DELETE; a null body is sent as an empty string for
        // POST and PUT.
        switch (request.getRequestType()) {
            case 1:
                result = HttpRequest.post(url,
                    (request.getBody() == null) ? "" : request.getBody(),
                    headers, timeout, connectTimeout);
                break;
            case 0:
                result = HttpRequest.get(url, headers, timeout, connectTimeout);
                break;
            case 2:
                result = HttpRequest.put(url,
                                (request.getBody() == null) ? "" : request.getBody(),
                        headers, timeout, connectTimeout);
                break;
            case 3:
                result = HttpRequest.delete(url, headers, timeout, connectTimeout);
                break;
            default:
                break;
        }

        NetResponse response = new NetResponse();
        response.setStatusCode(result.getStatusCode());
        response.setBody(result.getBody());
        // Elapsed time covers only the HTTP call and is in milliseconds.
        response.setElapsedTime(System.currentTimeMillis() - startTime);

        int errorCode = 0;
        
        if(!TextUtils.isEmpty(request.getUrl()) && request.getUrl().startsWith("https://")) {
            errorCode = 8;
        } else if(!TextUtils.isEmpty(request.getUrl()) && request.getUrl().startsWith("http://")) {

        }
        response.setErrorCode(errorCode);
        // 将"List<String>"转换为"String"。
        if (null != result.getResponseHeaders()) {
            Map<String, String> responseHeaders = new HashMap<>();
            // Only the first value of each header is kept, and entries with null or empty value
            // lists are dropped; the Content-Type match ignores case.
            for (Map.Entry<String, List<String>> entry : result.getResponseHeaders().entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    responseHeaders.put(entry.getKey(), entry.getValue().get(0));
                    if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                        response.setContentType(entry.getValue().get(0));
                    }
                }
            }
            response.setHeaders(responseHeaders);
        }
        return response;
    }
}
