/*
 * Base for business interceptors that add headers to a request and can redirect it before it is
 * sent; responses pass through unchanged. interceptRequest takes a BizRequestInfo snapshot of the
 * request, merges the headers returned by buildHeaders into the request, then applies any MockInfo
 * from getMockInfo by replacing the base URL and extra headers. Both hooks see the snapshot taken
 * before the new headers are merged.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.text.TextUtils;

import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;

import java.util.Map;

public abstract class BizInterceptor implements NetClient.NetInterceptor {
    @Override
    public final NetRequest interceptRequest(NetRequest request) {
        // Requests without a URL are returned as they are, so fromRequest below never returns
        // null.
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return request;
        }

        BizRequestInfo requestInfo = BizRequestInfo.fromRequest(request);
        Map<String, String> headerForAdd = null;
        try {
            // An exception thrown by the business code is swallowed and treated as no headers to
            // add.
            headerForAdd = buildHeaders(requestInfo);
        } catch (Exception ignore) {
        }
        if (request.getHeaders() == null) {
            request.setHeaders(headerForAdd);
        } else if (headerForAdd != null) {
            // putAll lets an added header replace an existing one with the same name.
            request.getHeaders().putAll(headerForAdd);
        }

        MockInfo mockInfo = getMockInfo(requestInfo);
        if (mockInfo != null) {
            request.setBaseUrl(mockInfo.url);
            request.setExtraHeaders(mockInfo.headers);
        }
        return request;
    }

    @Override
    public final NetResponse interceptResponse(NetRequest request, NetResponse response) {
        return response;
    }

    /**
     * 由业务实现构造请求头
     *
     * @param requestInfo 请求信息
     * @return 返回需要添加的请求头列表
     */
    public abstract Map<String, String> buildHeaders(BizRequestInfo requestInfo);

    /**
     * 由业务实现，根据请求信息返回当前请求需要添加的请求头和进行替换的BaseUrl
     *
     * @param requestInfo 从当前请求中解析出来的请求信息
     * @return 返回解析到的注入信息，用于 mock 服务对当前请求进行注入，可为空。
     */
    public MockInfo getMockInfo(BizRequestInfo requestInfo) {
        return null;
    }

    public class MockInfo {
        /**
         * 替换的url。
         */
        public String url;
        /**
         * 需要添加的请求头。
         */
        public Map<String, String> headers;
    }
}
