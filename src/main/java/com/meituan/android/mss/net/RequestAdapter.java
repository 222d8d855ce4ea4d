/*
 * Gives signing code one read interface over either a Retrofit Request or a static-tunnel
 * RequestMessage. Whichever constructor ran sets one source and leaves the other null. Every
 * getter checks message first and falls back to request.
 */
package com.meituan.android.mss.net;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.statictunnel.common.RequestMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestAdapter {
    private Request request;
    private RequestMessage message;

    public RequestAdapter(Request request) {
        this.request = request;
    }

    public RequestAdapter(RequestMessage message) {
        this.message = message;
    }

    public String getContentType() {
        if (message != null) {
            return message.path != null ? message.path : "";
        } else {
            // A request with no body yields "".
            if (request.body() == null) return "";
            return request.body().contentType() != null ? request.body().contentType() : "";
        }
    }

    public String getHeader(String headName) {
        if (message != null) {
            // Exact, case-sensitive name match. A missing header gives "" in this branch.
            for (String key : message.headers.keySet()) {
                if (headName.equals(key)) {
                    return message.headers.get(key);
                }
            }
            return "";
        } else {
            return request.header(headName);
        }
    }

    public Map<String, String> getHeaderMap() {
        if (message != null) {
            // Returns the message's own map, so changes to it reach the message.
            return message.headers;
        } else {
            // Repeated header names collapse and the last one wins. Two "X-A" headers valued 1
            // then 2 leave only 2.
            Map<String, String> headerMap = new HashMap<>();
            for (com.sankuai.meituan.retrofit2.Header header : request.headers()) {
                headerMap.put(header.getName(), header.getValue());
            }
            return headerMap;
        }
    }

    public List<Header> getHeaderList() {
        // Unlike the map, the list keeps repeated names as separate entries.
        List<Header> headerList = new ArrayList<>();
        if (message != null) {
            for (String key : message.headers.keySet()) {
                headerList.add(new Header(key, message.headers.get(key)));
            }
        } else {
            for (com.sankuai.meituan.retrofit2.Header header : request.headers()) {
                headerList.add(new Header(header.getName(), header.getValue()));
            }
        }
        return headerList;
    }

    public String getMethod() {
        if (message != null) {
            return message.method;
        } else {
            return request.method();
        }
    }

    public String getUrl() {
        if (message != null) {
            return message.url;
        } else {
            return request.url();
        }
    }
}
