/*
 * Works as an Apache HttpClient request interceptor that rewrites a wrapped request's URI to carry
 * common query parameters, and attaches common and signature headers. process calls interceptUri.
 * interceptUri rebuilds the full URI with buildRequestUri, asks the risk strategy whether to act,
 * and then signs with signRequestUrl. signRequestUrl changes the request's headers in place and
 * returns the new URL. process writes the result back with setURI, converting it to a relative
 * form first when the wrapper's URI had no host. The value 902 is passed to every passport lookup,
 * parameter build and report in this class.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.risk.mtretrofit.bean.User;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.PassportUtils;
import com.meituan.android.risk.mtretrofit.utils.RiskCommonParamUtils;
import com.meituan.android.risk.mtretrofit.utils.SignatureUtils;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

@Deprecated
public class CandyHttpRequestInterceptor implements HttpRequestInterceptor {

    private Context context;

    public CandyHttpRequestInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Returns the URL with common query parameters added, and puts common and signature headers on
     * the request as a side effect. If appending gives an empty URL, it returns before touching
     * any header, and interceptUri then keeps the unsigned URI.
     */
    private String signRequestUrl(HttpRequest request, String originUrl) {
        User user = PassportUtils.getPassportUser(context, 902);
        User epUser = PassportUtils.getEpPassportUser(context, 902);
        String forSignUrl = RiskCommonParamUtils.appendCommonQuery(context, originUrl, user, epUser);
        if (TextUtils.isEmpty(forSignUrl)) {
            return forSignUrl;
        }

        //append common params
        HashMap<String, String> originHeaderMap = new HashMap<>();
        // Headers are copied into a map so buildCommonParams sees the current values. When a
        // header name repeats, put keeps the last value.
        copyHeaders(originHeaderMap, request);
        Map<String, String> commonMap = RiskCommonParamUtils.buildCommonParams(context, originHeaderMap, user, epUser, 902);
        if (commonMap != null && commonMap.size() > 0) {
            Iterator iterator = commonMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = (Entry) iterator.next();
                // Removing before adding leaves each common header with exactly one value,
                // replacing anything the caller had set.
                request.removeHeaders(entry.getKey());
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        //sign request
        final Map<String, String> headers = SignatureUtils.signApacheRequest(URI.create(forSignUrl), request);
        if (headers != null && headers.size() > 0) {
            // A result with other headers but no "mtgsig" is reported as a failure, yet those
            // other headers are still applied.
            if (TextUtils.isEmpty(headers.get("mtgsig"))) {
                RiskCommonReport.reportEvent("risk_sig_fail", 902, 0L, 100);
            }
            Iterator iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = (Entry) iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                request.removeHeaders(key);
                request.addHeader(key, value);
            }
        } else {
            //if sign request url failed, report
            RiskCommonReport.reportEvent("risk_sig_fail", 902, 0L, 100);
        }


        return forSignUrl;
    }

    private URI toRelativeUri(final URI pURI) {
        String absoluteUrl = pURI.toASCIIString();
        //host should not contains "/"!
        String result = TextUtils.isEmpty(pURI.getPath()) ? ("/?" + Uri.parse(pURI.toASCIIString()).getEncodedQuery()) :
                ("/" + absoluteUrl.split("//", 2)[1].split("/", 2)[1]);
        return URI.create(result);
    }

    private URI buildRequestUri(HttpHost host, RequestWrapper mRequestWrapper) {
        URI oriUri = URI.create(mRequestWrapper.getURI().toASCIIString());
        Uri oriRequestUri = Uri.parse(mRequestWrapper.getOriginal().getRequestLine().getUri());
        Uri.Builder mBuilder = Uri.parse(oriUri.toASCIIString()).buildUpon();
        String forSignUrl = null;

        // A relative request line has no host, so the target host from the context is put in front
        // to make the URL signable.
        if (TextUtils.isEmpty(oriRequestUri.getHost()) && host != null) {
            String oriUrl = oriRequestUri.toString();
            //相对路径时补上目标host
            oriRequestUri = Uri.parse(host.toURI() + oriUrl);
        }

        if (TextUtils.isEmpty(oriRequestUri.getEncodedQuery())) {
            forSignUrl = oriRequestUri.toString();
        } else {
            //去掉原始query，后面使用wrapper中的query
            String urlWithoutQuery[] = oriRequestUri.toString().split("\\?");
            forSignUrl = urlWithoutQuery[0];
        }

        // When the wrapper URI has no query, the result carries none, even if the original request
        // line had one.
        if (mBuilder.build().getEncodedQuery() != null) {
            forSignUrl += "?" + mBuilder.build().getEncodedQuery();
        }

        return URI.create(forSignUrl);
    }

    private void copyHeaders(final Map<String, String> pDestHeaders, final HttpRequest pSrcRequest) {
        // Does nothing when any argument or the header array is null.
        if (pSrcRequest != null && pSrcRequest.getAllHeaders() != null && pDestHeaders != null) {
            Header[] headers = pSrcRequest.getAllHeaders();
            Header[] arr$ = headers;
            int len$ = headers.length;

            for (int i$ = 0; i$ < len$; ++i$) {
                Header header = arr$[i$];
                pDestHeaders.put(header.getName(), header.getValue());
            }

        }
    }

    private URI interceptUri(final HttpRequest pRequest, final HttpContext pContext) {
        final long startTime = System.currentTimeMillis();

        if (pRequest != null && pContext != null) {

            String forSignUri;

            URI result;
            RequestWrapper requestWraper = (RequestWrapper) pRequest;
            // "http.target_host" is the standard HttpClient context attribute holding the target
            // host. It may be absent, and buildRequestUri allows for that.
            HttpHost host = (HttpHost) pContext.getAttribute("http.target_host");
            URI uri = buildRequestUri(host, requestWraper);

            if (uri == null) {
                return uri;
            }

            String tmpHost = "";
            // The lowercase header is read second, so its value wins when both spellings are
            // present.
            if (pRequest.containsHeader("MKOriginHost")) {
                tmpHost = pRequest.getFirstHeader("MKOriginHost").getValue();
            }
            if (pRequest.containsHeader("mkoriginhost")) {
                tmpHost = pRequest.getFirstHeader("mkoriginhost").getValue();
            }
            //check sign strategy
            String originalHost = tmpHost;
            // If the strategy declines, the rebuilt URI comes back unsigned. process still writes
            // it back to the request.
            if (!RiskCommonParamUtils.checkRiskStrategy(this.context, uri.toASCIIString(), originalHost)) {
                //检查是否放过该请求
                return uri;
            }

            boolean hasSignSucc = false;
            //intercept Uri
            Uri oriUri = Uri.parse(uri.toASCIIString());
            if (oriUri == null) {
                return uri;
            }

            Set<String> queryParamNames = oriUri.getQueryParameterNames();
            // A URL already carrying "csecversion" is reported and passed through without signing
            // here.
            if (queryParamNames != null && queryParamNames.contains("csecversion")) {
                RiskCommonReport.reportEvent("risk_intercept_h5_dup", 902, 0L, 100);
                forSignUri = uri.toASCIIString();
            } else {
                if (RiskCommonReport.shouldSample(100)) {
                    RiskCommonReport.reportEvent("risk_intercept_sig", 902, 0L, 1);
                }
                forSignUri = signRequestUrl(pRequest, uri.toASCIIString());
                // The flag marks that signing was tried, whatever the outcome, so the sampled
                // timing below covers every attempt.
                hasSignSucc = true;
            }

            if (hasSignSucc && RiskCommonReport.shouldSample(100)) {
                RiskCommonReport.reportEvent("risk_sig_consume", 902, System.currentTimeMillis() - startTime, 1);
            }

            // An empty signed URL falls back to the rebuilt, unsigned URI.
            if (TextUtils.isEmpty(forSignUri)) {
                result = uri;
            } else {
                result = URI.create(forSignUri);
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    public void process(HttpRequest request, HttpContext context) throws
            HttpException, IOException {

        // Only a RequestWrapper allows setURI. Any other request is left as is.
        if (!(request instanceof RequestWrapper)) {
            return;
        }

        if (RiskCommonReport.shouldSample(100)) {
            RiskCommonReport.reportEvent("risk_intercept", 902, 0L, 1);
        }

        RequestWrapper requestWrapper = (RequestWrapper) request;

        // Null comes back only when the request or context is null. In that case the request keeps
        // its URI.
        URI forSignUrl = interceptUri(request, context);

        //sign error
        if (forSignUrl == null) {
            return;
        }

        // If the wrapper held a relative URI, the absolute result is made relative again so the
        // request line keeps the same form.
        if (TextUtils.isEmpty(requestWrapper.getURI().getHost())) {
            forSignUrl = toRelativeUri(forSignUrl);
        }

        requestWrapper.setURI(forSignUrl);
    }

}
