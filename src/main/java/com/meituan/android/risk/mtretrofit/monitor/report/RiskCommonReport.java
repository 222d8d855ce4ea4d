/*
 * Holds the event names and codes the risk module reports, plus a random sampler and two helpers
 * that wrap an event into RaptorMonitorUtil.report with an empty or url-only JSON tag object.
 * Callers either report every time or first call shouldSample to thin out frequent events.
 */
package com.meituan.android.risk.mtretrofit.monitor.report;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Random;

public class RiskCommonReport {

    // 拦截event
    public static final String interceptEvent = "risk_intercept";
    // 拦截H5请求重复
    public static final String interceptH5DupEvent = "risk_intercept_h5_dup";
    // 拦截sig
    public static final String interceptSigEvent = "risk_intercept_sig";
    // sig消费
    public static final String sigConsumeEvent = "risk_sig_consume";
    // 获取美团帐号exception
    public static final String mtAccountFailEvent = "risk_mt_account_fail";
    // 获取大众帐号exception
    public static final String dpAccountFailEvent = "risk_dp_account_fail";
    // 获取ep帐号exception
    public static final String epAccountFailEvent = "risk_ep_account_fail";
    // 获取uuid exception
    public static final String uuidFailEvent = "risk_uuid_fail";
    // 获取dpid exception
    public static final String dpidFailEvent = "risk_dpid_fail";
    // 获取sig exception
    public static final String sigFailEvent = "risk_sig_fail";
    // 返回数据异常
    public static final String responseBadEvent = "risk_response_bad";
    // 解析mtsi exception
    public static final String parseMtsiFailEvent = "risk_parse_mtsi_fail";
    // 返回错误码上报
    public static final String httpErrorCodeEvent = "risk_http_error_code";
    // 901的返回码用这个上报
    public static final int code901 = 901;

    //902的返回码用这个上报
    public static final int code902 = 902;
    //单个请求重传次数event
    public static final String resendCountEvent = "risk_resend_count";
    // 重传最终失败事件
    public static final String resendFailEvent = "risk_resend_fail";

    /**
     * Picks a number in 1..sampleRate and accepts only the top value, so the chance is 1 in
     * sampleRate: 100 passes about one call in a hundred, and 1 always passes. sampleRate must be
     * at least 1, since Random.nextInt throws for zero or less.
     */
    public static boolean shouldSample(int sampleRate){
        Random random = new Random();
        int randNum = random.nextInt(sampleRate) + 1;
        if (randNum == sampleRate) {
            return true;
        }

        return false;
    }

    public static void reportEvent(String eventName, int httpErrorCode, long timeSpent, int sample){
            // An empty or null event name is dropped. timeSpent is narrowed to int by a cast, and
            // the empty JSON object is sent as the tag string {}.
            if (TextUtils.isEmpty(eventName)) {
                return;
            }

            JsonObject jsonObject = new JsonObject();
            RaptorMonitorUtil.report(eventName, httpErrorCode, (int)timeSpent, jsonObject, sample);
    }

    public static void reportEventWithUrl(String eventName, int httpErrorCode, long timeSpent, String url, int sample){
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        JsonObject jsonObject = new JsonObject();

        // Only a non-empty url is added, so a null or empty url sends the same {} tags as
        // reportEvent.
        if (!TextUtils.isEmpty(url)) {
            jsonObject.addProperty("url", url);
        }

        RaptorMonitorUtil.report(eventName, httpErrorCode, (int)timeSpent, jsonObject, sample);
    }
}
