/*
 * Immutable name-value pair used to copy Retrofit headers out of a Request, a RawResponse or a
 * Response into a list of plain objects. Each getHeaders overload keeps the source order. It
 * returns null, not an empty list, when the source has no header list.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @see Header
 */
@Keep
public final class HeaderProxy {
    private final String name;
    private final String value;

    public HeaderProxy(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * An empty header list gives an empty, non-null result list.
     */
    public static List<HeaderProxy> getHeaders(Request request) {
        List<Header> headers = request.headers();
        if (headers == null) {
            return null;
        }
        List<HeaderProxy> headersProxy = new ArrayList<>();
        for (Header header : headers) {
            headersProxy.add(new HeaderProxy(header.getName(), header.getValue()));
        }
        return headersProxy;
    }

    /**
     * RawResponseProxy.headers delegates here, so interceptors read response headers through this
     * overload.
     */
    public static List<HeaderProxy> getHeaders(RawResponse response) {
        List<Header> headers = response.headers();
        if (headers == null) {
            return null;
        }
        List<HeaderProxy> headersProxy = new ArrayList<>();
        for (Header header : headers) {
            headersProxy.add(new HeaderProxy(header.getName(), header.getValue()));
        }
        return headersProxy;
    }

    public static List<HeaderProxy> getHeaders(Response response) {
        // Response exposes a raw List here, so each element is cast to Header as it is read.
        List headers = response.headers();
        if (headers == null) {
            return null;
        }
        List<HeaderProxy> headersProxy = new ArrayList<>();
        for (Object _header : headers) {
            Header header = (Header) _header;
            headersProxy.add(new HeaderProxy(header.getName(), header.getValue()));
        }
        return headersProxy;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
