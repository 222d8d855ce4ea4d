/*
 * Intercepts each outgoing request, serializes its body where there is one, and passes URL, user
 * agent, content type, headers and body to a CandyUtils processor chosen by HTTP method. If the
 * processor returns a URI, the request is rebuilt with that URL, and each entry the processor left
 * in the content map is added as a header. Otherwise the request goes on unchanged.
 */
package com.meituan.uploadfile.s3;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.candy.CandyUtils;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.HeaderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.InterceptorProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RawResponseProxy;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName:MTGuardSecureStrategy
 */
public class MTGuardSecureStrategy implements InterceptorProxy {

    private final Context appContext;

    public MTGuardSecureStrategy(Context context) {
        // Keeps only the application context, so the interceptor does not hold the possibly
        // shorter-lived context that built it.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Flattens the request headers into a name-to-value map; a repeated name keeps its last value,
     * and a null header list leaves the map empty.
     */
    private void copyHeaders(Map<String, String> headers, Request rawRequest) {
        List<HeaderProxy> headerProxies = HeaderProxy.getHeaders(rawRequest);
        if (headerProxies != null) {
            for (int i = 0, len = headerProxies.size(); i < len; i++) {
                HeaderProxy item = headerProxies.get(i);
                headers.put(item.getName(), item.getValue());
            }
        }
    }

    @Override
    public RawResponseProxy intercept(Chain chain) throws IOException {
        Request request = chain.request();
        URI secureURI = null;
        Map<String, String> content = new HashMap<String, String>();
        Map<String, String> headersMap = new HashMap<String, String>();
        String userAgent = request.header("User-Agent");

        RequestBody body = request.body();
        // Prefers the body's own content type and falls back to the Content-Type header, so a
        // request without a body can still supply one.
        String contentType = body != null && body.contentType() != null && body.contentType().length() > 0 ? body.contentType() : "";

        if (TextUtils.isEmpty(contentType)) {
            contentType = request.header("Content-Type");
        }
        copyHeaders(headersMap, request);
        ByteArrayOutputStream dataoutput = null;
        try {
            if (request.method().equalsIgnoreCase("post")) {
                dataoutput = new ByteArrayOutputStream();
                request.body().writeTo(dataoutput);
                byte[] data = dataoutput.toByteArray();
                secureURI = CandyUtils.candyProcessorPost(appContext, new URI(request.url()), data, userAgent, contentType, content, headersMap);
                request = request.newBuilder().build();
            } else if (request.method().equalsIgnoreCase("get")) {
                secureURI = CandyUtils.candyProcessorGet(appContext, new URI(request.url()), userAgent, contentType, content);
            } else {
                byte[] data = null;
                RequestBody requestBody = request.body();
                // For methods other than GET and POST, a body with no positive length reaches the
                // processor as null, e.g. a DELETE whose contentLength is 0.
                if (requestBody != null && requestBody.contentLength() > 0) {
                    dataoutput = new ByteArrayOutputStream();
                    request.body().writeTo(dataoutput);
                    data = dataoutput.toByteArray();
                }
                secureURI = CandyUtils.candyProcessorOther(appContext, new URI(request.url()), data, userAgent, contentType, content, request.method(), headersMap);
            }
        } catch (URISyntaxException e) {
            // an unparsable URL leaves the request unsigned
        } finally {
            // Runs on every path, including an IOException from writeTo, which still propagates to
            // the caller after the stream is closed.
            if (dataoutput != null) {
                dataoutput.close();
            }
        }

        // Null here whether the processor returned no URI or the URL failed to parse.
        if (secureURI == null) {
            return chain.proceed(request);
        }

        Request.Builder builder = request.newBuilder().url(secureURI.toASCIIString());

        for (Map.Entry<String, String> entry : content.entrySet()) {
            try {
                // A header the builder rejects is dropped on its own, and the remaining entries
                // are still added.
                builder.addHeader(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                //ignore
            }
        }

        return chain.proceed(builder.build());
    }
}
