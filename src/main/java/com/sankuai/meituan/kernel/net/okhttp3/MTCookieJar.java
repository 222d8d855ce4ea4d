/*
 * Bridges OkHttp's cookie jar to a java.net cookie handler. Response cookies are written back as
 * Set-Cookie header values for the response URL. Request cookies come from the handler's Cookie
 * headers, which are parsed back into OkHttp cookies. Failures from the handler never reach the
 * call: cookies go unsaved or none are sent.
 */
package com.sankuai.meituan.kernel.net.okhttp3;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The kernel's OkHttp cookies, kept by a java.net cookie handler: what a response sets is saved
 * there, and what it holds for a URL goes with the request.
 */
public class MTCookieJar implements CookieJar {
    /**
     * Owns all cookie storage; this jar keeps no cookies of its own.
     */
    private final CookieHandler cookieHandler;

    public MTCookieJar(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<String> values = new ArrayList<>();
        for (Cookie cookie : cookies) {
            values.add(cookie.toString());
        }
        // Each cookie's string form is a Set-Cookie value, so the handler parses them as if the
        // server had sent them.
        Map<String, List<String>> headers = Collections.singletonMap("Set-Cookie", values);
        try {
            // An IOException here leaves the response's cookies unstored, and the call goes on.
            cookieHandler.put(url.uri(), headers);
        } catch (IOException ignore) {
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, List<String>> headers;
        try {
            // The empty map stands for a request with no headers yet.
            headers = cookieHandler.get(url.uri(), new HashMap<String, List<String>>());
        } catch (IOException e) {
            return Collections.emptyList();
        }
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Only "Cookie" keys, in any case, are read; other keys and null value lists are
            // skipped.
            if (!"Cookie".equalsIgnoreCase(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            for (String header : entry.getValue()) {
                // One header holds every cookie, so "a=1; b=2" splits into "a=1" and "b=2", each
                // trimmed and parsed alone.
                for (String pair : header.split(";")) {
                    List<HttpCookie> parsed;
                    try {
                        parsed = HttpCookie.parse(pair.trim());
                    } catch (IllegalArgumentException e) {
                        // A pair that cannot be parsed is skipped, and the rest of the header
                        // still counts.
                        continue;
                    }
                    for (HttpCookie cookie : parsed) {
                        // The header gives only name and value, so the domain is set to the
                        // request's host.
                        cookies.add(new Cookie.Builder().name(cookie.getName()).value(cookie.getValue()).domain(url.host()).build());
                    }
                }
            }
        }
        return cookies;
    }
}
