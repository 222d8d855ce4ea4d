/*
 * Snapshot of a request's URL, headers and JSON body parameters that is handed to business
 * interceptors. The constructor is private, so instances come only from the two factories. Both
 * factories return null for an empty URL and copy the maps they are given, so changes made through
 * the getters do not reach the request or the caller's maps.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sankuai.xm.base.util.JsonUtil;
import com.sankuai.xm.network.net.NetRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于构造和解析对应的请求信息，用于交给业务拦截器进行处理。
 */
public class BizRequestInfo {
    private String url;
    private Map<String, String> headers;
    private Map<String, Object> params;

    @Nullable
    public static BizRequestInfo fromRequest(NetRequest request) {
        // Same guard as in BizInterceptor.interceptRequest, so a caller that has passed that check
        // always gets an instance.
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return null;
        } else {
            BizRequestInfo requestInfo = new BizRequestInfo();
            requestInfo.url = request.getUrl();
            if (request.getHeaders() != null) {
                // 防止被修改
                requestInfo.headers = new HashMap<>(request.getHeaders());
            }
            String body = request.getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    // A body that is not a JSON object makes the JSONObject constructor throw. The
                    // exception is ignored and params stays null, as it does for an empty body.
                    requestInfo.params = JsonUtil.jsonToMap(new JSONObject(body));
                } catch (Exception ignore) {
                }
            }
            return requestInfo;
        }
    }

    public static BizRequestInfo create(String url,
                                        Map<String, String> headers,
                                        Map<String, Object> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        BizRequestInfo bizRequestInfo = new BizRequestInfo();
        bizRequestInfo.url = url;
        if (headers != null) {
            // 防止被修改
            bizRequestInfo.headers = new HashMap<>(headers);
        }
        if (params != null) {
            // 防止被修改
            bizRequestInfo.params = new HashMap<>(params);
        }
        return bizRequestInfo;
    }

    private BizRequestInfo() {
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public Map<String, Object> getParams() {
        // Null when there was no body, the body was not a JSON object, or create was given no
        // params.
        return params;
    }

    public String getUrl() {
        return url;
    }
}
