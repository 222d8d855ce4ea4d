/*
 * Works as an RxInterceptor for the other network stack. It signs each outgoing request and, after
 * the response, checks it for a challenge to confirm and for error statuses. intercept calls
 * prepareRequest. prepareRequest applies the risk strategy and, through buildSignedRequest, adds
 * common query parameters, common headers, signature headers and the yodaReady marker. The mapped
 * response is inspected: errors are reported, and a 418 JSON challenge is parsed with MtsiInfo so
 * its requestCode can go to YodaConfirm.interceptConfirm. Every branch returns the response object
 * it received unchanged. The value 901 is passed to every passport lookup, parameter build and
 * report in this class.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.common.dfingerprint.DFPConfigs;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.risk.mtretrofit.bean.MtsiInfo;
import com.meituan.android.risk.mtretrofit.bean.User;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.PassportUtils;
import com.meituan.android.risk.mtretrofit.utils.RiskCommonParamUtils;
import com.meituan.android.risk.mtretrofit.utils.SignatureUtils;
import com.meituan.android.yoda.YodaConfirm;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;

public class NVCandyInterceptor implements RxInterceptor {

    private Context context;

    public NVCandyInterceptor(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Returns a builder with the appended URL and all added headers, or null if the builder
     * rejects that URL.
     */
    private Request.Builder buildSignedRequest(final Request originRequest) {
        User user = PassportUtils.getPassportUser(context, 901);
        User epUser = PassportUtils.getEpPassportUser(context, 901);
        String forSignUrl = RiskCommonParamUtils.appendCommonQuery(context, originRequest.url(), user, epUser);

        //构造新的signedRequest
        Request.Builder signedRequestBuilder = null;
        try {
            // If the builder throws on the new URL, the result stays null. prepareRequest then
            // sends the original request.
            signedRequestBuilder = originRequest.newBuilder().url(forSignUrl);
        } catch (Exception e) {
        }

        if (signedRequestBuilder == null) {
            return null;
        }

        //添加公参
        Map<String, String> headerMap = originRequest.headers();
        // Common parameters are computed from the original request's headers, not from the new
        // builder's.
        Map<String, String> commonMap = RiskCommonParamUtils.buildCommonParams(context, headerMap, user, epUser, 901);
        if (commonMap != null && commonMap.size() > 0) {
            for (Entry entry : commonMap.entrySet()) {
                signedRequestBuilder.addHeaders((String) entry.getKey(), (String) entry.getValue());
            }
        }

        //对新的signedRequest做签名
        Request tempSignedRequest = signedRequestBuilder.build();
        Map<String, String> headers = SignatureUtils.signNvRequest(tempSignedRequest, signedRequestBuilder);

        //把签名header加到request中
        if (headers != null && headers.size() > 0) {
            if (TextUtils.isEmpty(headers.get("mtgsig"))) {
                RiskCommonReport.reportEvent("risk_sig_fail", 901, 0L, 100);
            }
            for (Entry entry : headers.entrySet()) {
                signedRequestBuilder.addHeaders((String) entry.getKey(), (String) entry.getValue());
            }
        } else {
            RiskCommonReport.reportEvent("risk_sig_fail", 901, 0L, 100);
        }

        LogTracker.logError("NVCandyInterceptor", "common param.url = " + forSignUrl, true);
        LogTracker.logError("NVCandyInterceptor", "common param.header = "
                + RiskCommonParamUtils.formatParams(commonMap, headers), true);
        return signedRequestBuilder;
    }

    /**
     * Returns the request to send. The result is null only when the chain or its request is null.
     * It is the original request when the strategy declines, the URL can't be parsed, or building
     * the signed request fails.
     */
    private Request prepareRequest(RxChain chain) {

        long startTime = System.currentTimeMillis();

        if (chain == null || chain.request() == null) {
            return null;
        }

        final Request originRequest = chain.request();

        LogTracker.logError("NVCandyInterceptor", "origin url = " + originRequest.url(), true);

        String tmpHost = "";
        if (originRequest.headers() != null && originRequest.headers().containsKey("MKOriginHost")) {
            tmpHost = originRequest.headers().get(("MKOriginHost"));
        }
        // The lowercase header is read second, so its value wins when both spellings exist.
        if (originRequest.headers() != null && originRequest.headers().containsKey("mkoriginhost")) {
            tmpHost = originRequest.headers().get(("mkoriginhost"));
        }
        //check sign strategy
        String originalHost = tmpHost;
        if (!RiskCommonParamUtils.checkRiskStrategy(this.context, originRequest.url(), originalHost)) {
            return originRequest;
        }

        //开始处理url
        Uri oriUri = Uri.parse(originRequest.url());
        if (oriUri == null) {
            return originRequest;
        }

        Request.Builder signedRequest = null;
        boolean hasSignSucc = false;

        Set<String> queryParamNames = oriUri.getQueryParameterNames();
        // Here no signature is made. A plain copy of the original is used, and that copy can still
        // get the yodaReady headers below.
        if (queryParamNames != null && queryParamNames.contains("csecversion")) {
            //提前跳出，后续抛给h5去签名
            RiskCommonReport.reportEvent("risk_intercept_h5_dup", 901, 0L, 100);
            signedRequest = originRequest.newBuilder();
        } else {
            if (RiskCommonReport.shouldSample(100)) {
                RiskCommonReport.reportEvent("risk_intercept_sig", 901, 0L, 1);
            }
            //开始签发请求
            signedRequest = buildSignedRequest(originRequest);
            // The flag is set even if the builder came back null. The early return below then
            // skips the timing report.
            hasSignSucc = true;
        }

        if (signedRequest == null) {
            return originRequest;
        }

        //添加yodaReady
        Set<String> names = queryParamNames;
        // yodaReady is added only when the URL doesn't already carry it as a query parameter and
        // YodaConfirm reports it is ready. Its "native" value is the same one MtsiInfo requires in
        // a challenge body.
        if (names == null || !names.contains("yodaReady")) {
            if (YodaConfirm.isInterceptReady()) {
                signedRequest.addHeaders("yodaReady", "native").addHeaders("yodaVersion", YodaConfirm.getVersion());
            }
        }

        if (hasSignSucc && RiskCommonReport.shouldSample(100)) {
            RiskCommonReport.reportEvent("risk_sig_consume", 901, System.currentTimeMillis() - startTime, 1);
        }

        return signedRequest.build();
    }

    /**
     * Maps selected HTTP statuses to report types. Other statuses leave type at 0 and send no
     * report.
     */
    private void reportHttpError(Response response, String uri) {
        if (response == null) {
            return;
        }

        int status = response.statusCode();
        int type = 0;

        switch (status) {
            case 302:
                type = 1302;
                break;
            case 403:
                //need to decode forbidden info
                if (response.headers() == null) {
                    type = 14031;
                    break;
                }
                // Header maps here are case-sensitive HashMaps, so both spellings are checked.
                if (response.headers().containsKey("x-ufe-forbidden") || response.headers().containsKey("X-UFE-Forbidden")) {
                    type = 1403;
                    break;
                }
                if (response.headers().containsKey("x-forbid-reason") || response.headers().containsKey("X-Forbid-Reason")) {
                    type = 14030;
                    break;
                }
                // A 403 with neither marker header gets the same type as a 403 with no headers at
                // all.
                type = 14031;
                break;
            case 414:
                type = 1414;
                break;
            case 418:
                type = 1418;
                break;
            case 431:
                type = 1431;
                break;
            default:
                break;
        }
        if (type != 0) {
            RiskCommonReport.reportEventWithUrl("risk_http_error_code", type, 0L, uri, 100);
        }
    }

    /**
     * True only when all of these hold: status 418, a "sec-yoda-check" value exactly "true", and a
     * "Content-Type" value containing the JSON content type from DFPConfigs. Both header names
     * must match case exactly.
     */
    public boolean isYodaChallenge(Response response) {
        if (response == null) {
            return false;
        }
        int status = response.statusCode();
        if (status != 418) {
            return false;
        }

        HashMap<String, String> paramMap = response.headers();
        if (paramMap == null) {
            return false;
        }
        if (!paramMap.containsKey("sec-yoda-check")) {
            return false;
        }

        String yodaCheckHeader = paramMap.get("sec-yoda-check");
        if (TextUtils.isEmpty(yodaCheckHeader) || !yodaCheckHeader.equals("true")) {
            return false;
        }

        if (!paramMap.containsKey("Content-Type")) {
            return false;
        }
        String contentType = paramMap.get("Content-Type");
        if (TextUtils.isEmpty(contentType) || !contentType.contains(DFPConfigs.getContentType(ContentType.application_json))) {
            return false;
        }
        return true;
    }

    @Override
    public Observable<Response> intercept(final RxChain chain) {

        LogTracker.logError("NVCandyInterceptor", "start", true);

        if (RiskCommonReport.shouldSample(100)) {
            RiskCommonReport.reportEvent("risk_intercept", 901, 0L, 1);
        }

        // The result may be null, which is why every URL lookup in the callback checks
        // originalRequest first.
        final Request originalRequest = prepareRequest(chain);

        LogTracker.logError("NVCandyInterceptor", "end", true);

        // The callback only reports and may trigger confirmation. Every branch returns the same
        // response it received.
        return chain.proceed(originalRequest).map(new Func1<Response, Response>() {
            public Response call(Response response) {
                if (response == null) {
                    RiskCommonReport.reportEventWithUrl("risk_response_bad", 901, 0L, originalRequest != null ? originalRequest.url() : "", 100);
                    return response;
                }
                reportHttpError(response, originalRequest != null ? originalRequest.url() : "");
                if (isYodaChallenge(response)) {
                    byte[] result = response.result();
                    if (result != null && result.length > 0) {
                        // The body is decoded with the platform default charset.
                        MtsiInfo mriInfo = MtsiInfo.parse(new String(result));
                        if (mriInfo != null) {
                            mriInfo.httpStatus = response.statusCode();
                        }
                        // Confirmation is started only for a body that parses as a native
                        // challenge. Any other challenge body falls through to a parse-failure
                        // report.
                        if (mriInfo != null && mriInfo.isNativeChallenge()) {
                            if (context != null) {
                                YodaConfirm.interceptConfirm(context, mriInfo.requestCode, null);
                            }
                            return response;
                        }
                        RiskCommonReport.reportEvent("risk_parse_mtsi_fail", 901, 0L, 100);
                        return response;
                    }
                    RiskCommonReport.reportEvent("risk_parse_mtsi_fail", 901, 0L, 100);
                    return response;
                }
                // This is reached only by responses that are not challenges. Null headers are
                // reported as a bad response.
                if (response.headers() == null) {
                    RiskCommonReport.reportEventWithUrl("risk_response_bad", 901, 0L, originalRequest != null ? originalRequest.url() : "", 100);
                    return response;
                }
                byte[] result = response.result();
                // An empty body is reported only when the status is 400 or higher. For example, an
                // empty 500 is reported but an empty 200 is not.
                if ((result == null || result.length <= 0) && response.statusCode() >= 400) {
                    RiskCommonReport.reportEventWithUrl("risk_response_bad", 901, 0L, originalRequest != null ? originalRequest.url() : "", 100);
                }
                return response;
            }
        });
    }
}
