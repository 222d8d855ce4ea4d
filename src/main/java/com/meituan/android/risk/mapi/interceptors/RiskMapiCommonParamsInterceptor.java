/*
 * Rewrites outgoing requests before they are sent. When the risk strategy applies to the URL, it
 * appends common query parameters, adds common and signature headers, and may add native
 * verification readiness headers. intercept calls processRequest, which decides whether to sign
 * and falls back to the unmodified request on any refusal or builder failure. buildSignedRequest
 * does the URL rewrite, header merge and signing in that order. Sampled metrics record
 * interception counts, signature failures and signing time.
 */
package com.meituan.android.risk.mapi.interceptors;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.meituan.android.risk.mapi.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mapi.utils.PassportUtils;
import com.meituan.android.risk.mapi.utils.RiskCommonParamUtils;
import com.meituan.android.risk.mapi.utils.SignatureUtils;
import com.meituan.android.yoda.YodaConfirm;

import java.util.Map;
import java.util.Set;

import rx.Observable;

/**
 * 使用rx方式来拦截请求
 * <p>
 * 主动拦截请求，添加公参和签名
 */
public class RiskMapiCommonParamsInterceptor implements RxInterceptor {

    /**
     * Used for passport user lookup, common params, headers and the strategy check.
     */
    private Context context;

    public RiskMapiCommonParamsInterceptor(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Returns null only when the rewritten URL cannot be applied to a builder; signature failures
     * are reported but still yield a builder.
     */
    private Request.Builder buildSignedRequest(Request request) {
        User user = PassportUtils.getPassportUser(this.context, 900);
        User userEp = PassportUtils.getEpPassportUser(this.context, 900);
        // Both the regular and the ep passport user feed the appended query parameters and the
        // headers below.
        String url = RiskCommonParamUtils.appendCommonParams(this.context, request.url(), user, userEp);

        Request.Builder builder = null;
        // An exception from applying the new URL is swallowed, and the null builder makes the
        // caller send the original request.
        try {
            builder = request.newBuilder().url(url);
        } catch (Exception e) {
        }
        if (builder == null) {
            return null;
        }
        Map<String, String> commonHeaders = RiskCommonParamUtils.buildCommonHeaders(context, request.headers(), user, userEp, 900);
        if (commonHeaders != null && commonHeaders.size() > 0) {
            for (Map.Entry<String, String> perfectEntry : commonHeaders.entrySet()) {
                builder.addHeaders(perfectEntry.getKey(), perfectEntry.getValue());
            }
        }
        // Signing runs on a request built after the common headers are added, so the signer sees
        // the final URL and headers; the builder itself is also passed in.
        Map<String, String> sigMap = SignatureUtils.getNvSignature(builder.build(), builder);
        if (sigMap != null && sigMap.size() > 0) {
            // A missing or empty mtgsig entry is reported as a failure, yet any other returned
            // entries are still added.
            String sig = sigMap.get("mtgsig");
            if (TextUtils.isEmpty(sig)) {
                RiskCommonReport.report("risk_sig_fail", 900, 0, 100);
            }
            for (Map.Entry<String, String> sigEntry : sigMap.entrySet()) {
                builder.addHeaders(sigEntry.getKey(), sigEntry.getValue());
            }
        } else {
            // A null or empty signature map is reported the same way, and the request goes on
            // without signature headers.
            RiskCommonReport.report("risk_sig_fail", 900, 0, 100);
        }
        LogTracker.logError("common param", "url = " + url, true);
        LogTracker.logError("common param", "header = " + RiskCommonParamUtils.mapToString(commonHeaders, sigMap), true);

        return builder;
    }

    /**
     * Returns the original request unchanged whenever the strategy check fails, the parsed URI is
     * null or no builder is available.
     */
    private Request processRequest(Request request) {
        long start = System.currentTimeMillis();
        if (request == null) {
            return null;
        }
        LogTracker.logError("intercept", "origin url = " + request.url(), true);
        String additionalHost = "";
        // Both header spellings are checked; when both are present, the lowercase one is read last
        // and wins.
        if (request.headers() != null && request.headers().containsKey("MKOriginHost")) {
            additionalHost = request.headers().get("MKOriginHost");
        }
        if (request.headers() != null && request.headers().containsKey("mkoriginhost")) {
            additionalHost = request.headers().get("mkoriginhost");
        }

        // The original host from the header is passed with the URL so the strategy can judge the
        // request by it.
        if (!RiskCommonParamUtils.checkRiskStrategy(context, request.url(), additionalHost)) {
            return request;
        }
        Uri uri = Uri.parse(request.url());
        // 非法url
        if (uri == null) {
            return request;
        }
        Request.Builder builder = null;
        Set<String> keys = uri.getQueryParameterNames();
        boolean findSig = false;
        // 已带csecversion参数时不再重复添加公参和签名
        if (keys != null && keys.contains("csecversion")) {
            RiskCommonReport.report("risk_intercept_h5_dup", 900, 0, 100);
            builder = request.newBuilder();
        } else {
            findSig = true;
            if (RiskCommonReport.isSampled(100)) {
                RiskCommonReport.report("risk_intercept_sig", 900, 0, 1);
            }
            builder = buildSignedRequest(request);
        }
        if (builder == null) {
            return request;
        }

        // 适配原生yoda验证功能
        if ((keys == null || !keys.contains("yodaReady")) && YodaConfirm.isInterceptReady()) {
            builder.addHeaders("yodaReady", "native");
            builder.addHeaders("yodaVersion", YodaConfirm.getVersion());
        }

        // Elapsed time, measured from the start of processRequest, is reported only for requests
        // that went through signing.
        if (findSig && RiskCommonReport.isSampled(100)) {
            long end = System.currentTimeMillis();
            RiskCommonReport.report("risk_sig_consume", 900, end - start, 1);
        }
        return builder.build();
    }

    /**
     * Always proceeds down the chain, passing on either the rewritten request or the original one.
     */
    @Override
    public Observable<Response> intercept(RxChain rxChain) {
        LogTracker.logError("intercept", "start", true);
        if (RiskCommonReport.isSampled(100)) {
            RiskCommonReport.report("risk_intercept", 900, 0, 1);
        }
        Request originalRequest = rxChain.request();
        Request request = processRequest(originalRequest);
        LogTracker.logError("intercept", "end", true);
        return rxChain.proceed(request);
    }
}
