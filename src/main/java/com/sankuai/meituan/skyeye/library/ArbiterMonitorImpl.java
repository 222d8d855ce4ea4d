/*
 * Reports router navigation outcomes to several monitoring channels. reportRouteEvent turns a
 * route LogEvent into a flat map and sends it to Babel under a success or failure event name, then
 * writes the same map's text to Logan. hookEvent and onError feed the protocol-jump module of
 * SkyeyeCenter's monitor: hookEvent reports page creations as successes, and onError reports jump
 * failures with the exception, the intent and the protocol URL. Both first consult
 * MonitorRuleDelegate and return early when the rule does not match or arbiter loading blocks
 * them. The enabled flag is fixed at construction and passed to getCurrentBelong.
 */
package com.sankuai.meituan.skyeye.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.sniffer.Sniffer;
import com.sankuai.meituan.router.event.LogEvent;
import com.sankuai.meituan.skyeye.library.core.MonitorRuleDelegate;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;
import com.sankuai.meituan.skyeye.library.core.SkyeyeUtils;

import java.util.HashMap;
import java.util.Map;

class ArbiterMonitorImpl implements ArbiterMonitor{

    /**
     * Passed to SkyeyeCenter.getCurrentBelong in both protocol-jump reports; it stays false unless
     * the package-private constructor sets it.
     */
    private boolean enabled = false;
    public static final String ROUTE_SUCCESS_EVENT = "route_stats_success";
    public static final String ROUTE_FAILURE_EVENT = "route_stats_failure";

    /**
     * Log type handed to Logan.w with every route event.
     */
    private static final int LOGAN_LOG_TYPE = 39;
    /**
     * Reused for each route event to serialize the error map into routeReason.
     */
    private Gson gson = new Gson();

    ArbiterMonitorImpl() {
    }

    /*package*/ ArbiterMonitorImpl(boolean isDataDog) {
        enabled = isDataDog;
    }


    /**
     * 协议解析路由统计日志
     *
     * @param logEvent logEvent
     */
    @Override
    public void reportRouteEvent(LogEvent logEvent) {
        // A null event is dropped without any report to Babel or Logan.
        if (logEvent == null) {
            return;
        }
        Map<String, Object> altbrData = new HashMap<>();
        altbrData.put("routeTs", System.currentTimeMillis());
        altbrData.put("routeResult", logEvent.routeResult);
        // routeReason is present only when routeResult is 0, and it holds a JSON object string
        // with error_code and error_info rather than a nested map.
        if(logEvent.routeResult == 0) {
            Map<String, Object> routeMap = new HashMap<>();
            routeMap.put("error_code", logEvent.errorCode);
            routeMap.put("error_info", logEvent.routeReason);
            altbrData.put("routeReason",gson.toJson(routeMap));
        }

        // Origin activity and URI go in as a nested map, unlike routeReason, which is serialized
        // to a string first.
        Map<String, Object> sourceMap = new HashMap<>();
        sourceMap.put("vc_class_name", logEvent.originActivity);
        sourceMap.put("vc_sakportal_url", logEvent.originUri);
        altbrData.put("source", sourceMap);

        altbrData.put("downgrade", logEvent.downgrade);
        altbrData.put("pageName", logEvent.targetFinalActivity);
        String url = logEvent.targetFinalUri;
        if (!TextUtils.isEmpty(url)) {
            int indexOf = url.indexOf("?");
            if (indexOf > 0) {
                altbrData.put("pageHost", url.substring(0, indexOf));
                altbrData.put("pageQuery", url.substring(indexOf));
            } else {
                altbrData.put("pageHost", url);
            }
        }

        // Only routeResult 1 counts as success; any other value, including 0, goes to the failure
        // event.
        if(logEvent.routeResult == 1) {
            Babel.logEvent(ROUTE_SUCCESS_EVENT, "", altbrData);
        }else {
            Babel.logEvent(ROUTE_FAILURE_EVENT, "", altbrData);
        }

        //上报logan
        Logan.w(altbrData.toString(),LOGAN_LOG_TYPE);
    }

    /**
     * Reports one protocol-jump success per qualifying page creation, with only the current belong
     * value as data. The report is blocked if any of these holds: moment is not exactly "OnCreate"
     * (case matters), business config is off, the protocol-jump rule does not match, the page is
     * the arbiter loading activity, or arbiter loading is in progress.
     */
    @Override
    public void hookEvent(String pageName, String moment, boolean isBussinessConfigEnable) {
        /* only the onCreate of pages other than the loading page is reported */
        if (!TextUtils.equals("OnCreate", moment) || !isBussinessConfigEnable || !MonitorRuleDelegate.getInstance().matchRule(SkyeyeConstants.PROTOCOL_JUMP_MODULE, null, false) || TextUtils.equals("com.sankuai.meituan.router.ArbiterLoadingActivity", pageName) || SkyeyeCenter.isArbiterLoading()) {
            // The block message is printed only in debug mode and always shows the type as null.
            if (SkyeyeCenter.debug)
                System.out.println(String.format("Bussiness-Monitor:Report-Block:[module:%s],[type:%s]", SkyeyeConstants.PROTOCOL_JUMP_MODULE, "null"));
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("belong", SkyeyeCenter.getCurrentBelong(enabled));

        if (SkyeyeCenter.isDebug())
            System.out.println(SkyeyeConstants.TAG + ":Page:Normal:" + data.toString());
        SkyeyeCenter.getMonitor().reportSuccess(SkyeyeConstants.SDK_MODULE, SkyeyeConstants.PROTOCOL_JUMP_MODULE, SkyeyeConstants.PROTOCOL_JUMP_SUCCESS_TYPE, data);
    }

    /**
     * Reports a jump failure twice: first to Sniffer as an exception, then to the protocol-jump
     * module as an error with page and protocol URL.
     */
    @Override
    public void onError(Context context, String url, Throwable error, Bundle bundle) {
        // While arbiter loading is in progress, only URLs prefixed "NORMAL-" get through, and a
        // null URL is blocked; outside loading, only the rule match decides.
        if (!MonitorRuleDelegate.getInstance().matchRule(SkyeyeConstants.PROTOCOL_JUMP_MODULE, null, false) || (SkyeyeCenter.isArbiterLoading() && (url == null || !url.startsWith("NORMAL-")))) {
            if (SkyeyeCenter.debug)
                System.out.println(String.format("Bussiness-Monitor:Report-Block:[module:%s],[type:%s]", SkyeyeConstants.PROTOCOL_JUMP_MODULE, "null"));
            return;
        }

        String excStr = "", intentStr = "";

        // The instanceof test guards the cast, because any Parcelable could be stored under
        // err_info_intent. The intent text, plus its extras when present, is appended to the
        // Sniffer message.
        if (bundle != null && bundle.getParcelable("err_info_intent") != null && bundle.getParcelable("err_info_intent") instanceof Intent) {
            Intent errIntent = (Intent) bundle.getParcelable("err_info_intent");

            intentStr = errIntent.toString();
            if (errIntent.getExtras() != null)
                intentStr += ", Extras: " + errIntent.getExtras().toString();
        }

        // With no error the message stays empty and the stack-trace argument below is an empty
        // string; otherwise the trace is taken from the error's cause, not from the error itself.
        if (error != null)
            excStr = error.getMessage();

        Sniffer.reportException("met", "Arbiter", url, excStr + (TextUtils.isEmpty(intentStr) ? "" : ", Error intent: " + intentStr), error == null ? "" : SkyeyeUtils.stackTraceToString(error.getCause()));
        String protocolUrl = "";


        // protocolUrl comes from the bundle's "intent" entry and falls back to err_info_intent.
        // Any failure, such as neither being present or the intent having no data, is swallowed by
        // the catch and leaves protocolUrl empty.
        if (bundle != null) {
            try {
                Intent intent = (Intent) bundle.get("intent");

                if (intent == null && bundle.getParcelable("err_info_intent") != null && bundle.getParcelable("err_info_intent") instanceof Intent)
                    intent = (Intent) bundle.getParcelable("err_info_intent");

                protocolUrl = intent.getData().toString();
            } catch (Exception e) {
            }
        } else if (!TextUtils.isEmpty(url) && url.startsWith("NORMAL-")) {
            protocolUrl = url.substring(7);
        }

        // The error message computed here is what is sent as jumpErrorType.
        String belong = error != null ? error.getMessage() : "";

        String toPage = SkyeyeCenter.getCurrentBelong(enabled);

        // An Activity context replaces the current belong with its class name, which is then sent
        // as both belong and sourcePage.
        if (context instanceof Activity && !TextUtils.isEmpty(context.getClass().getName()))
            toPage = context.getClass().getName();

        Map<String, Object> data = new HashMap<>();
        data.put("belong", toPage);
        data.put("protocolUrl", protocolUrl);
        data.put("sourcePage", toPage );
        data.put("destinationPage", "");
        data.put("jumpErrorType", belong);

        if (SkyeyeCenter.isDebug())
            System.out.println(SkyeyeConstants.TAG + ":Page:Error:" + data.toString());

        SkyeyeCenter.getMonitor().reportError(SkyeyeConstants.SDK_MODULE, SkyeyeConstants.PROTOCOL_JUMP_MODULE, SkyeyeConstants.PROTOCOL_JUMP_OTHER_TYPE, "星河协议跳转监控-其他", data);
    }
}
