/*
 * Thin front end over RaptorMonitorUtil.reportPv: fixed metric names, a 1-in-size sampler, and two
 * report methods that drop empty commands and send the latency as the metric value, optionally
 * with a url in the JSON extra.
 */
package com.meituan.android.risk.mapi.monitor.report;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Random;

public class RiskCommonReport {

    public static final String INTERCEPT = "risk_intercept"; // 安全拦截
    public static final String INTERCEPT_H5_DUP = "risk_intercept_h5_dup"; // 安全拦截, H5 多拦截一次
    public static final String INTERCEPT_SIG = "risk_intercept_sig";
    public static final String SIG_CONSUME = "risk_sig_consume";
    public static final String MT_ACCOUNT_FAIL = "risk_mt_account_fail"; // 取mt account 失败
    public static final String DP_ACCOUNT_FAIL = "risk_dp_account_fail"; // 取dp account 失败
    public static final String EP_ACCOUNT_FAIL = "risk_ep_account_fail"; // 取ep account 失败
    public static final String UUID_FAIL = "risk_uuid_fail"; // 取uuid 失败
    public static final String DPID_FAIL = "risk_dpid_fail"; // 取dpid 失败
    public static final String SIG_FAIL = "risk_sig_fail"; // 取sig 失败
    public static final String RESPONSE_BAD = "risk_response_bad";
    public static final String PARSE_MTSI_FAIL = "risk_parse_mtsi_fail";
    public static final String HTTP_ERROR_CODE = "risk_http_error_code";

    public static final int MAX_LATENCY = 900;

    /**
     * Draws k from 1 to size, so the result is true with chance 1/size, e.g. about 1% for size
     * 100; size must be positive, as Random.nextInt throws otherwise.
     */
    public static boolean isSampled(int size) {
        Random rng = new Random();
        int k = rng.nextInt(size) + 1;
        return k == size;
    }

    public static void report(String command, int success, long latency, int size) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        // The long latency is narrowed to int, so values beyond int range wrap.
        RaptorMonitorUtil.reportPv(command, success, (int) latency, new JsonObject(), size);
    }

    public static void reportWithUrl(String command, int success, long latency, String url, int size) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        JsonObject extra = new JsonObject();
        // The url key is added only for a non-empty url; otherwise an empty object is sent.
        if (!TextUtils.isEmpty(url)) {
            extra.addProperty("url", url);
        }
        RaptorMonitorUtil.reportPv(command, success, (int) latency, extra, size);
    }
}
