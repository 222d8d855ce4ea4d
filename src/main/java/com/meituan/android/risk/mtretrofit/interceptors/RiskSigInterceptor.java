/*
 * Adds signature headers to each outgoing request before passing it down the chain. intercept
 * calls makeRiskRequestSignature, which logs the URL and masked headers, asks
 * SignatureUtils.signRetrofitRequest for a map of header names to values, and adds every entry to
 * a rebuilt request. A null or empty map, or an empty "mtgsig" entry, is reported as a
 * "risk_sig_fail" event with code 901. chain.proceed receives the signed request, or the unchanged
 * one when no builder can be made.
 */
package com.meituan.android.risk.mtretrofit.interceptors;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.utils.SignatureUtils;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@Keep
public class RiskSigInterceptor implements Interceptor {
    private static final String TAG = "RiskSigInterceptor";
    private Context mContext;

    public RiskSigInterceptor(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Formats headers as "name:***,\n" for logging, with values masked, skipping entries whose name is empty.
     */
    private String takeHeaderString(Request request) {
        if (request == null || request.headers() == null) {
            return "";
        }
        List<Header> headers = request.headers();
        if (headers.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Header header : headers) {
            if (header != null && !TextUtils.isEmpty(header.getName())) {
                sb.append(header.getName());
                sb.append(":");
                sb.append("***");
                sb.append(",\n");
            }
        }
        return sb.toString();
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        // A null chain or request returns null without calling proceed.
        if (chain == null || chain.request() == null) {
            return null;
        }
        Request request = makeRiskRequestSignature(chain);
        LogTracker.logError(TAG, "end, risk header = " + takeHeaderString(request), true);
        return chain.proceed(request);
    }

    private Request makeRiskRequestSignature(Chain chain) {
        if (chain == null || chain.request() == null) {
            return null;
        }
        Request request = chain.request();
        LogTracker.logError(TAG, "start, url = " + request.url(), true);
        LogTracker.logError(TAG, "origin header = " + takeHeaderString(request), true);
        Request.Builder builder;
        try {
            builder = request.newBuilder();
        } catch (Exception e) {
            builder = null;
        }
        // If newBuilder throws, the original request continues unsigned and no failure event is
        // reported.
        if (builder == null) {
            return request;
        }

        // 计算签名
        Map<String, String> riskSignature = SignatureUtils.signRetrofitRequest(request);

        // A non-empty map is applied even when mtgsig is empty: the event is reported and the
        // other entries are still added. Example: a map with two other entries gives one
        // risk_sig_fail report and two added headers.
        if (riskSignature != null && riskSignature.size() > 0) {
            if (TextUtils.isEmpty(riskSignature.get("mtgsig"))) {
                RiskCommonReport.reportEvent("risk_sig_fail", 901, 0L, 100);
            }
            for (Map.Entry<String, String> entry : riskSignature.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        } else {
            // A null or empty map adds nothing and reports the same failure event; the rebuilt
            // request is otherwise identical.
            RiskCommonReport.reportEvent("risk_sig_fail", 901, 0L, 100);
        }
        return builder.build();
    }
}
