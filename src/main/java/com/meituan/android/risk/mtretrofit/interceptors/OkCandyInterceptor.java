/*
 * Applies risk handling to calls made through the com.squareup.okhttp interceptor chain.
 * prepareRequest runs the strategy check; for covered requests without a csecversion query
 * parameter, signRequest appends common query parameters, sets common-parameter headers and then
 * signature headers computed over that intermediate request, and yoda readiness headers are
 * appended after signing. Once the response arrives, reportErrorCode reports chosen statuses and
 * isYodaCheckResponse recognises 418 challenges. intercept then buffers and parses the challenge
 * body, starts the confirmation for native challenges, and returns a response rebuilt around the
 * buffered bytes. The constructor's context is the only state held.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.common.dfingerprint.DFPConfigs;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.risk.mtretrofit.bean.MtsiInfo;
import com.meituan.android.risk.mtretrofit.bean.User;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.PassportUtils;
import com.meituan.android.risk.mtretrofit.utils.RiskCommonParamUtils;
import com.meituan.android.risk.mtretrofit.utils.SignatureUtils;
import com.meituan.android.yoda.YodaConfirm;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Follows the same request and response flow, written against the com.squareup.okhttp Interceptor
 * types, which expose the URL through urlString().
 */
@Deprecated
//use Ok3CandyInterceptor instead
public class OkCandyInterceptor implements Interceptor {

    /**
     * Shared by the passport, parameter, strategy and confirmation calls; intercept checks it for
     * null only before starting the confirmation.
     */
    private Context context;

    public OkCandyInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Produces the rewritten, parameterised and signed builder, or null when the builder rejects
     * the rewritten URL string, which makes prepareRequest fall back to the original request.
     */
    private Request.Builder signRequest(Request request) {
        User passportUser = PassportUtils.getPassportUser(context, 902);
        User epPassportUser = PassportUtils.getEpPassportUser(context, 902);
        String queryUrl = RiskCommonParamUtils.appendCommonQuery(context, request.urlString(), passportUser, epPassportUser);
        Request.Builder builder = null;
        try {
            // A rejected URL throws here, the exception is dropped, and the null check below ends
            // the method.
            builder = request.newBuilder().url(queryUrl);
        } catch (Exception ignored) {

        }
        if (builder == null) {
            return null;
        }

        // Header copy used as input to buildCommonParams; repeated names keep only their last
        // value.
        HashMap<String, String> originHeaders = new HashMap<>();
        copyHeaders(originHeaders, request);

        Map<String, String> commonParams = RiskCommonParamUtils.buildCommonParams(context, originHeaders, passportUser, epPassportUser, 902);
        if (commonParams != null && commonParams.size() > 0) {
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                // Each common parameter replaces, rather than adds to, a header the caller may
                // already have set.
                builder.removeHeader(entry.getKey());
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // The signature input is the request as built at this point: it includes the new URL and
        // common headers, but not the signature and yoda headers applied afterwards.
        Map<String, String> sigHeaders = SignatureUtils.signOkHttpRequest(builder.build());
        if (sigHeaders != null && sigHeaders.size() > 0) {
            // A result missing mtgsig is reported, but whatever entries it has are still written
            // as headers.
            if (TextUtils.isEmpty(sigHeaders.get("mtgsig"))) {
                RiskCommonReport.reportEvent("risk_sig_fail", 902, 0L, 100);
            }
            for (Map.Entry<String, String> entry : sigHeaders.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.removeHeader(key);
                builder.addHeader(key, value);
            }
        } else {
            // Without any signature entries, the request proceeds carrying only the common
            // parameters.
            RiskCommonReport.reportEvent("risk_sig_fail", 902, 0L, 100);
        }

        LogTracker.logError("common param", "url = " + queryUrl, true);
        LogTracker.logError("common param", "header = " + RiskCommonParamUtils.formatParams(commonParams, sigHeaders), true);
        return builder;
    }

    /**
     * Reads to end of stream into memory. Returns null on any Throwable, and the caller then
     * closes the body and fails the call with an IOException.
     */
    private ByteArrayOutputStream readStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) > -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            return baos;
        } catch (Throwable e) {
            MTGuardLog.setErrorLogan(e);
            return null;
        }
    }

    /**
     * Needed because the body stream was consumed by readStream; the new body keeps the old
     * content type, and a null array becomes a single byte.
     */
    private Response replaceBody(Response response, byte[] content) {
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), content == null ? new byte[1] : content))
                .build();
    }

    /**
     * Index-based copy of every header pair; returns without change if the map, request or header
     * set is null.
     */
    private void copyHeaders(Map<String, String> headers, Request request) {
        if (request == null || request.headers() == null || headers == null) {
            return;
        }
        int size = request.headers().size();
        for (int i = 0; i < size; i++) {
            headers.put(request.headers().name(i), request.headers().value(i));
        }
    }

    /**
     * Returns null for a null chain or request, and otherwise either the unchanged request or one
     * rebuilt from the builder.
     */
    private Request prepareRequest(Chain chain) {
        boolean needReport = false;
        long startTime = System.currentTimeMillis();
        if (chain == null || chain.request() == null) {
            return null;
        }
        Request request = chain.request();
        // Checked under two spellings; the value found goes to the strategy check along with the
        // URL string.
        String originHost = request.header("MKOriginHost");
        if (TextUtils.isEmpty(originHost)) {
            originHost = request.header("mkoriginhost");
        }
        if (!RiskCommonParamUtils.checkRiskStrategy(context, request.urlString(), originHost)) {
            return request;
        }
        Uri uri = Uri.parse(request.urlString());
        if (uri == null) {
            return request;
        }
        Request.Builder builder = null;
        Set<String> querys = uri.getQueryParameterNames();
        // URLs carrying csecversion skip rewriting and signing, report a duplicate event, and are
        // only eligible for the yoda headers.
        if (querys != null && querys.contains("csecversion")) {
            RiskCommonReport.reportEvent("risk_intercept_h5_dup", 902, 0L, 100);
            builder = request.newBuilder();
        } else {
            if (RiskCommonReport.shouldSample(100)) {
                RiskCommonReport.reportEvent("risk_intercept_sig", 902, 0L, 1);
            }
            // A null result here leads to the original request being returned below.
            builder = signRequest(request);
            needReport = true;
        }
        if (builder == null) {
            return request;
        }
        // Added only if the URL lacks a yodaReady query parameter and the confirmation is ready;
        // they come after signing and so are unsigned.
        if ((querys == null || !(querys.contains("yodaReady")))
                && YodaConfirm.isInterceptReady()) {
            builder.removeHeader("yodaReady");
            builder.addHeader("yodaReady", "native");

            builder.removeHeader("yodaVersion");
            builder.addHeader("yodaVersion", YodaConfirm.getVersion());
        }
        // Reports the time spent since method start, only when signing was attempted.
        if (needReport && RiskCommonReport.shouldSample(100)) {
            RiskCommonReport.reportEvent("risk_sig_consume", 902, System.currentTimeMillis() - startTime, 1);
        }
        return builder.build();
    }

    /**
     * Converts selected statuses into report codes, e.g. 302 becomes 1302, and 403 becomes 1403,
     * 14030 or 14031 depending on its headers; other statuses are not reported.
     */
    private void reportErrorCode(Response response, String url) {
        if (response != null) {
            int errorCode = 0;
            switch (response.code()) {
                case 302://302 跳转
                    errorCode = 1302;
                    break;
                case 403://403 无权限
                    if (response.headers() != null) {
                        // The ufe-forbidden header is tested first, so it decides the code when
                        // both forbidden headers appear.
                        if (response.headers().values("x-ufe-forbidden").size() > 0
                                || response.headers().values("X-UFE-Forbidden").size() > 0) {
                            errorCode = 1403;
                        } else if (response.headers().values("x-forbid-reason").size() > 0
                                || response.headers().values("X-Forbid-Reason").size() > 0) {
                            errorCode = 14030;
                        } else {
                            errorCode = 14031;
                        }
                    } else {
                        errorCode = 14031;
                    }
                    break;
                case 414:
                    errorCode = 1414;
                    break;
                case 418://418 需要拦截
                    errorCode = 1418;
                    break;
                case 431:
                    errorCode = 1431;
                default:
                    break;
            }
            if (errorCode != 0) {
                RiskCommonReport.reportEventWithUrl("risk_http_error_code", errorCode, 0L, url, 100);
            }

        }
    }

    /**
     * Requires status 418 and a sec-yoda-check header whose value is true, ignoring case. An
     * exact-name Content-Type header must contain the JSON type, and any failed check returns
     * false immediately.
     */
    private boolean isYodaCheckResponse(Response response) {
        if (response == null || response.code() != 418) {
            return false;
        }
        boolean hasYodaCheckHeader = false;
        for (int i = 0; i < response.headers().size(); i++) {
            if (TextUtils.isEmpty(response.headers().name(i))) {
                continue;
            }
            if (response.headers().name(i).equalsIgnoreCase("sec-yoda-check")) {
                hasYodaCheckHeader = true;
                if (!("true".equalsIgnoreCase(response.headers().value(i)))) {
                    return false;
                }
            }
            if (response.headers().value(i) != null) {
                // Matched case-sensitively, unlike the case-insensitive sec-yoda-check match.
                if ("Content-Type".equals(response.headers().name(i))) {
                    if (!(response.headers().value(i).contains(DFPConfigs.getContentType(ContentType.application_json)))) {
                        return false;
                    }
                }
            }
        }
        return hasYodaCheckHeader;
    }

    /**
     * Passes through every non-challenge response. For a challenge, the body is buffered once,
     * parsed, and re-wrapped so the caller can still read it.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        LogTracker.logError("OkCandyInterceptor", "start", true);
        if (RiskCommonReport.shouldSample(100)) {
            RiskCommonReport.reportEvent("risk_intercept", 902, 0L, 1);
        }
        // Retained so that the call can still proceed when prepareRequest returns null.
        Request origin = chain.request();
        Request request = prepareRequest(chain);
        LogTracker.logError("OkCandyInterceptor", "end", true);
        if (request == null) {
            return chain.proceed(origin);
        }
        Response response = chain.proceed(request);
        reportErrorCode(response, request.urlString());
        // Only a null response or null header set is reported as bad here. A response with no
        // headers goes on to the challenge check, which returns false for it.
        if (response == null || response.headers() == null) {
            RiskCommonReport.reportEventWithUrl("risk_response_bad", 902, 0L, request.urlString(), 100);
            return response;
        }
        if (!isYodaCheckResponse(response)) {
            ResponseBody body = response.body();
            // Reports an error status with no readable body, then returns the response unchanged.
            if ((body == null || body.byteStream() == null) && response.code() >= 400) {
                RiskCommonReport.reportEventWithUrl("risk_response_bad", 902, 0L, request.urlString(), 100);
            }
            return response;
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            RiskCommonReport.reportEvent("risk_parse_mtsi_fail", 902, 0L, 100);
            return response;
        }
        InputStream in = responseBody.byteStream();
        if (in == null) {
            RiskCommonReport.reportEvent("risk_parse_mtsi_fail", 902, 0L, 100);
            return response;
        }
        // The full body is buffered because it is read once here and then handed back through
        // replaceBody.
        ByteArrayOutputStream csecBody = readStream(in);
        if (csecBody == null) {
            // The partly read body is closed before the call fails, since it cannot be returned
            // intact.
            responseBody.close();
            throw new IOException("failed to read challenge response body");
        }
        String content = "";
        try {
            // A decoding exception is logged, and parsing then runs on the initial content value.
            content = new String(csecBody.toByteArray(), Charset.forName("UTF-8"));
        } catch (Exception e) {
            LogTracker.logError("MtRetrofitInterceptor", "intercept exception = " + e.getMessage(), true);
        }
        MtsiInfo mtsiInfo = MtsiInfo.parse(content);
        if (mtsiInfo != null) {
            // Always 418 here, because isYodaCheckResponse admits only that status.
            mtsiInfo.httpStatus = response.code();
        }
        // A native challenge starts the confirmation with the parsed request code when a context
        // is present, and the buffered body is returned.
        if (mtsiInfo != null && mtsiInfo.isNativeChallenge()) {
            if (context != null) {
                YodaConfirm.interceptConfirm(context, mtsiInfo.requestCode, null);
            }
            Response newResponse = replaceBody(response, csecBody.toByteArray());
            return newResponse;
        }

        // Reached when parsing fails or the challenge is not native; after reporting, the caller
        // still gets the buffered body.
        RiskCommonReport.reportEvent("risk_parse_mtsi_fail", 902, 0L, 100);
        return replaceBody(response, csecBody.toByteArray());
    }
}
