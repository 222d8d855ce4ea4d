/*
 * Serves WebView resource requests by re-sending them over OkHttp and wrapping the result in a
 * WebResourceResponse. getProxyResponse tries three cases in order: main-frame requests go out
 * with the original headers and are returned only when their HTML head can be replaced, OPTIONS
 * preflights are answered locally whenever buildOptionResponseHeader yields headers, and every
 * other request is re-sent with headers and body taken from analysisHeader. Subclasses can
 * override getUrl to change the target and getOkHttpInterceptor to add an interceptor. A null
 * return means no response was produced.
 */
package com.sankuai.meituan.android.knb.proxy;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.sankuai.meituan.android.knb.proxy.util.HttpResponseUtil;
import com.sankuai.meituan.android.knb.proxy.util.ProxyBody;
import com.sankuai.meituan.android.knb.proxy.util.WebResourceRequestAnalysisHeaderData;
import com.sankuai.meituan.android.knb.proxy.util.WebResourceRequestUtil;
import com.sankuai.meituan.android.knb.proxy.util.WebResponseMimeAndHeader;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class AbsProxyManager {

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    AbsProxyManager() {
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse getProxyResponse(WebResourceRequest request) throws IOException {
        //拦截mainFrame请求
        if (request.isForMainFrame()) {
            com.squareup.okhttp.Response originResponse = null;
            try {
                // A failed call is only logged, leaving originResponse null for the check below.
                originResponse = HttpResponseUtil.executeHttp(request.getRequestHeaders(), getUrl(request), request.getMethod(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (HttpResponseUtil.canReplaceHtmlHead(originResponse)) {
                InputStream inputStream = HttpResponseUtil.replaceHtmlHead(originResponse);
                Map<String, String> headerMap = HttpResponseUtil.getHeaderMapAndSetCookies(originResponse, request.getUrl().toString());
                // The MIME type is fixed to text/html in UTF-8 because the body is the rewritten
                // HTML stream, not the original bytes.
                return new WebResourceResponse("text/html", "UTF-8", originResponse.code(), originResponse.message(),
                        headerMap, inputStream);
            } else {
                // The unused response's body is closed so its connection is released before the
                // method gives up.
                if (originResponse != null && originResponse.body() != null) {
                    try {
                        originResponse.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }
        //拦截OPTIONS预请求
        Map<String, String> optionsHeaderMap = WebResourceRequestUtil.buildOptionResponseHeader(request);
        if (optionsHeaderMap != null) {
            // A 204 reply with no body and an empty MIME type; the CORS headers in
            // optionsHeaderMap are what matter.
            return new WebResourceResponse("", "UTF-8", HttpURLConnection.HTTP_NO_CONTENT, "ok", optionsHeaderMap, null);
        }

        WebResourceRequestAnalysisHeaderData analysisHeaderData = WebResourceRequestUtil.analysisHeader(request);
        com.squareup.okhttp.Response originResponse = null;
        try {
            // Only this path passes the subclass interceptor; the main-frame request above never
            // sees it.
            originResponse = HttpResponseUtil.executeHttp(analysisHeaderData.requestHeaders, getUrl(request), request.getMethod(), new ProxyBody(analysisHeaderData.contentType, analysisHeaderData.body), getOkHttpInterceptor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (originResponse == null) {
            return null;
        } else {
            WebResponseMimeAndHeader webResponseMimeAndHeader = HttpResponseUtil.buildWebResponseMimeAndHeader(originResponse);
            // The body stream is handed to the WebResourceResponse open; whoever reads the
            // response consumes it.
            return new WebResourceResponse(webResponseMimeAndHeader.getMime(), "UTF-8", originResponse.code(), originResponse.message(), webResponseMimeAndHeader.getHeadersMap(), originResponse.body().byteStream());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected String getUrl(WebResourceRequest request) {
        return request.getUrl().toString();
    }

    /**
     * Hook for subclasses; returning null adds no interceptor.
     */
    protected Interceptor getOkHttpInterceptor() {
        return null;
    }
}
