/*
 * Wraps each OkHttp 3 call in two phases around chain.proceed. Before the call, prepareRequest
 * runs the risk strategy check; for covered requests, signRequest rewrites the URL with common
 * query parameters, sets common-parameter headers and then adds signature headers computed over
 * the request built so far, after which yoda readiness headers may be appended. After the call,
 * reportErrorCode reports selected HTTP statuses and isYodaCheckResponse picks out 418 challenge
 * responses. For those, intercept buffers and parses the body, may start the confirmation, and
 * returns a response rebuilt from the buffered bytes. The context passed to the constructor is the
 * only state the instance holds.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Adds common risk parameters and a signature to requests that pass the risk strategy. On a 418
 * carrying a yoda check header, it starts the native confirmation. Any step that cannot finish
 * falls back to sending or returning what it already has instead of throwing, except a failed
 * read of the challenge body, which fails the call.
 */
public class Ok3CandyInterceptor implements Interceptor {

    /**
     * Passed to passport lookups, common-parameter building, the strategy check and the
     * confirmation; only the confirmation call is skipped when it is null.
     */
    private Context context;

    public Ok3CandyInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Returns a builder with the rewritten URL, common-parameter headers and signature headers. It
     * returns null only when the rewritten URL cannot be set, and prepareRequest then sends the
     * original request unchanged.
     */
    private Request.Builder signRequest(Request request) {
        User passportUser = PassportUtils.getPassportUser(context, 902);
        User epPassportUser = PassportUtils.getEpPassportUser(context, 902);
        // Both users are looked up once and passed to both the query rewrite and the header
        // parameters.
        String queryUrl = RiskCommonParamUtils.appendCommonQuery(context, request.url().toString(), passportUser, epPassportUser);
        Request.Builder builder = null;
        try {
            // Any exception here is swallowed, so builder stays null and the method returns null.
            builder = request.newBuilder().url(queryUrl);
        } catch (Exception ignored) {

        }
        if (builder == null) {
            return null;
        }

        // Snapshot of the incoming headers handed to buildCommonParams; when a header name
        // repeats, only its last value survives in this map.
        HashMap<String, String> originHeaders = new HashMap<>();
        copyHeaders(originHeaders, request);

        Map<String, String> commonParams = RiskCommonParamUtils.buildCommonParams(context, originHeaders, passportUser, epPassportUser, 902);
        if (commonParams != null && commonParams.size() > 0) {
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                // Removing before adding leaves exactly one value per common parameter, replacing
                // any header of the same name the caller sent.
                builder.removeHeader(entry.getKey());
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // The signature is computed over a request built from the builder at this point, so it
        // covers the rewritten URL and common headers but not the signature or yoda headers added
        // later. Moving a header change above this line changes what is signed.
        Map<String, String> sigHeaders = SignatureUtils.signOkHttp3Request(builder.build());
        if (sigHeaders != null && sigHeaders.size() > 0) {
            // A non-empty result without an mtgsig value is reported as a failure, but its other
            // entries are still applied.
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
            // A null or empty signature result is reported, and the request still goes out
            // carrying only the common parameters.
            RiskCommonReport.reportEvent("risk_sig_fail", 902, 0L, 100);
        }

        LogTracker.logError("common param", "url = " + queryUrl, true);
        LogTracker.logError("common param", "header = " + RiskCommonParamUtils.formatParams(commonParams, sigHeaders), true);
        return builder;
    }

    /**
     * Reads to end of stream into memory. Returns null on any Throwable; the stream is then partly
     * consumed, so the caller fails the call.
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
     * The original stream has already been drained by readStream, so the caller gets a fresh body
     * with the old content type. A null content becomes a one-byte array.
     */
    private Response replaceBody(Response response, byte[] content) {
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), content == null ? new byte[1] : content))
                .build();
    }

    /**
     * Copies name/value pairs by index; a null map, request or header set makes it a no-op.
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
     * Returns null only for a null chain or request, and intercept then proceeds with
     * chain.request(). Otherwise it returns the original request untouched or a rebuilt one.
     */
    private Request prepareRequest(Chain chain) {
        boolean needReport = false;
        long startTime = System.currentTimeMillis();
        if (chain == null || chain.request() == null) {
            return null;
        }
        Request request = chain.request();
        LogTracker.logError("Ok3CandyInterceptor", "origin url = " + request.url(), true);

        // The origin host header is looked up under two spellings and passed with the URL to the
        // strategy check.
        String originHost = request.header("MKOriginHost");
        if (TextUtils.isEmpty(originHost)) {
            originHost = request.header("mkoriginhost");
        }
        if (!RiskCommonParamUtils.checkRiskStrategy(context, request.url().toString(), originHost)) {
            return request;
        }
        Uri uri = Uri.parse(request.url().toString());
        if (uri == null) {
            return request;
        }
        Request.Builder builder = null;
        Set<String> querys = uri.getQueryParameterNames();
        // A URL with a csecversion query parameter is neither rewritten nor signed. A plain copy
        // of the request is used, a duplicate event is reported, and only the yoda headers below
        // may still be added.
        if (querys != null && querys.contains("csecversion")) {
            RiskCommonReport.reportEvent("risk_intercept_h5_dup", 902, 0L, 100);
            builder = request.newBuilder();
        } else {
            if (RiskCommonReport.shouldSample(100)) {
                RiskCommonReport.reportEvent("risk_intercept_sig", 902, 0L, 1);
            }
            // A null from signRequest falls through to the builder check below, which sends the
            // original request.
            builder = signRequest(request);
            needReport = true;
        }
        if (builder == null) {
            return request;
        }
        // Yoda headers are set only when the URL has no yodaReady query parameter and the
        // confirmation reports it is ready. Because they are added after signing, they are not
        // covered by the signature.
        if ((querys == null || !(querys.contains("yodaReady")))
                && YodaConfirm.isInterceptReady()) {
            builder.removeHeader("yodaReady");
            builder.addHeader("yodaReady", "native");

            builder.removeHeader("yodaVersion");
            builder.addHeader("yodaVersion", YodaConfirm.getVersion());
        }
        // Elapsed time from method start covers the strategy check, URL rewrite and signing, and
        // is reported only for the signing branch.
        if (needReport && RiskCommonReport.shouldSample(100)) {
            RiskCommonReport.reportEvent("risk_sig_consume", 902, System.currentTimeMillis() - startTime, 1);
        }
        return builder.build();
    }

    /**
     * Maps the status to a report code. For example, a 403 with an x-forbid-reason header becomes
     * 14030, and a 403 with neither forbidden header becomes 14031. Statuses other than 302, 403,
     * 414, 418 and 431 report nothing.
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
                        // Both spellings are queried, and x-ufe-forbidden takes precedence over
                        // x-forbid-reason when both are present.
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
     * True only for a 418 with a sec-yoda-check header equal to true, ignoring case, and with no
     * exact-name Content-Type header that lacks the JSON content type. A sec-yoda-check value
     * other than true, or a non-JSON Content-Type, ends the scan with false.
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
                // This name comparison is case-sensitive, while the sec-yoda-check comparison
                // ignores case.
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
     * Responses without headers, and non-challenge responses, are passed back as received. Only a
     * challenge body is read in full, and it is returned in a rebuilt response whether or not
     * parsing succeeds.
     */
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        LogTracker.logError("Ok3CandyInterceptor", "start", true);
        if (RiskCommonReport.shouldSample(100)) {
            RiskCommonReport.reportEvent("risk_intercept", 902, 0L, 1);
        }
        // Kept so that a null from prepareRequest can still proceed with the incoming request.
        Request origin = chain.request();
        Request request = prepareRequest(chain);
        LogTracker.logError("Ok3CandyInterceptor", "end", true);
        if (request == null) {
            return chain.proceed(origin);
        }
        Response response = chain.proceed(request);
        reportErrorCode(response, request.url() != null ? request.url().toString() : "");
        // A response with zero headers is reported as bad and returned before the challenge check.
        if (response == null || response.headers() == null || response.headers().size() == 0) {
            RiskCommonReport.reportEventWithUrl("risk_response_bad", 902, 0L, request.url() != null ? request.url().toString() : "", 100);
            return response;
        }
        if (!isYodaCheckResponse(response)) {
            ResponseBody body = response.body();
            // This check only reports; the response is returned either way.
            if ((body == null || body.byteStream() == null) && response.code() >= 400) {
                RiskCommonReport.reportEventWithUrl("risk_response_bad", 902, 0L, request.url() != null ? request.url().toString() : "", 100);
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
        // On a read failure the response is closed and the call fails, because the partly read
        // body cannot be handed back.
        ByteArrayOutputStream csecBody = readStream(in);
        if (csecBody == null) {
            response.close();
            throw new IOException("failed to read response body");
        }
        // If decoding throws, content keeps its initial value and parsing proceeds on it.
        String content = "";
        try {
            content = new String(csecBody.toByteArray(), Charset.forName("UTF-8"));
        } catch (Exception e) {
            LogTracker.logError("MtRetrofitInterceptor", "intercept exception = " + e.getMessage(), true);
        }
        MtsiInfo mtsiInfo = MtsiInfo.parse(content);
        if (mtsiInfo != null) {
            // isYodaCheckResponse has already required a 418, so 418 is the status recorded here.
            mtsiInfo.httpStatus = response.code();
        }
        // For a native challenge, the confirmation is started with the parsed request code, and
        // the caller still receives the buffered challenge body.
        if (mtsiInfo != null && mtsiInfo.isNativeChallenge()) {
            if (context != null) {
                YodaConfirm.interceptConfirm(context, mtsiInfo.requestCode, null);
            }
            Response newResponse = replaceBody(response, csecBody.toByteArray());
            return newResponse;
        }

        // A failed parse or a non-native challenge is reported, and the buffered body is returned
        // anyway.
        RiskCommonReport.reportEvent("risk_parse_mtsi_fail", 902, 0L, 100);
        return replaceBody(response, csecBody.toByteArray());
    }
}
