/*
 * Chooses, for each request, between two call factories built from clones of one OkHttp client:
 * one allows HTTP/1.1 and SPDY/3, and the other also allows HTTP/2. The prefix list set through
 * the static setUseHttp2Url is shared by every instance and read on each get. A change therefore
 * applies to later requests without rebuilding the factory.
 */
package com.sankuai.reco.android.network;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.saas.common.util.log.SaLogger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OkHttpProtocolSwitcherCallFactory extends OkHttpCallFactory {

    // url prefixes whose requests may use HTTP/2
    private static String[] useHttp2Urls;

    private OkHttpCallFactory nvCallFactory;
    private OkHttpCallFactory okCallFactory;

    public static final String USE_HTTP2_KEY = "useHttp2";

    /**
     * Both clones start from the same client and go through the same two calls; they differ only
     * in their protocol list. A null client fails here through requireNonNull.
     */
    private OkHttpProtocolSwitcherCallFactory(OkHttpClient client) {
        OkHttpClient httpClient = Objects.requireNonNull(client, "client == null");

        List<Protocol> protocolList = new ArrayList<>();
        protocolList.add(Protocol.HTTP_1_1);
        protocolList.add(Protocol.SPDY_3);

        OkHttpClient okHttpClient = httpClient.clone();
        okHttpClient.T(protocolList);
        okHttpClient.U(null);
        nvCallFactory = OkHttpCallFactory.a(okHttpClient);

        List<Protocol> http2ProtocolList = new ArrayList<>();
        http2ProtocolList.add(Protocol.HTTP_1_1);
        http2ProtocolList.add(Protocol.SPDY_3);
        http2ProtocolList.add(Protocol.HTTP_2);
        okHttpClient = httpClient.clone();
        okHttpClient.T(http2ProtocolList);
        okHttpClient.U(null);
        okCallFactory = OkHttpCallFactory.a(okHttpClient);
    }

    /** Sets the comma-separated url prefixes that should use HTTP/2. */
    public static void setUseHttp2Url(String url) {
        // Null or empty input clears the list, so no request uses HTTP/2.
        if (TextUtils.isEmpty(url)) {
            useHttp2Urls = null;
        } else {
            try {
                // Entries are not trimmed, and split keeps a leading or inner empty entry: for
                // example ",p" gives "" and "p". An empty entry is a prefix of every url.
                useHttp2Urls = url.split(",");
            } catch (Exception e) {
                SaLogger.debugWithThrowable("OkHttpProtocolFactory", "setUseHttp2Url exception", e);
                useHttp2Urls = null;
            }
        }
    }

    /**
     * The match uses startsWith on the full url string, so an entry must include the scheme. With
     * "p1,p2" set, a url starting with p2 matches on the second pass of the loop.
     */
    private static boolean shouldUseHttp2(Request request) {
        if (useHttp2Urls == null || useHttp2Urls.length <= 0 || TextUtils.isEmpty(request.url())) {
            return false;
        }
        for (String useHttp2Url : useHttp2Urls) {
            if (request.url().startsWith(useHttp2Url)) {
                return true;
            }
        }
        return false;
    }

    public static OkHttpProtocolSwitcherCallFactory create(OkHttpClient client) {
        return new OkHttpProtocolSwitcherCallFactory(client);
    }

    @Override
    public RawCall get(Request request) {
        if (shouldUseHttp2(request)) {
            return okCallFactory.get(request);
        } else {
            return nvCallFactory.get(request);
        }
    }
}
