/*
 * Writes live-module log lines to Logan and reports log events to statistics. logFilteredDetail
 * passes a line through the pull-log black list and filter list held by LogHornManager before
 * writing it, while logMessage and logToLogan write without filtering. reportEvent stamps the
 * parameters with the current time and sends them through both PersonalCaseUtils and
 * CommonReportUtils. Echoes to the Android log happen only when the config provider reports debug
 * mode.
 */
package com.sankuai.meituan.mtlive.core.log;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.sankuai.meituan.mtlive.core.MTLiveEngineEx;
import com.sankuai.meituan.mtliveqos.CommonReportUtils;
import com.sankuai.meituan.mtliveqos.LiveCodeLog;
import com.sankuai.meituan.mtliveqos.PersonalCaseUtils;
import com.sankuai.meituan.mtliveqos.common.LiveConfigProvider;
import com.sankuai.meituan.mtliveqos.common.LiveConstant;
import com.sankuai.meituan.mtliveqos.statistic.LiveCommonStatistics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogUtils {

    private static final String TAG = "LogUtils";
    private static final String LOGAN_MODULE = "MTLiveQos";
    private static final int LOGAN_TYPE = 40;

    /**
     * Empty or null messages are dropped; otherwise the text is sent under the logMsg key and,
     * having no mtlive_event key, is reported as engine_selector.
     */
    public static void reportLogMessage(String logMsg) {
        if (TextUtils.isEmpty(logMsg)) {
            return;
        }

        Map<String, String> params = new HashMap<>();

        params.put("logMsg", logMsg);
        reportEvent(params);
    }

    public static void logMessage(String logMsg) {
        if (isDebug()) {
            Log.i(TAG, "Logan: log  = " + logMsg);
        }
        Logan.w(logMsg, LOGAN_TYPE, new String[]{LOGAN_MODULE});
    }

    public static void logToLogan(final String logLevel, final String logModule, final String logDetail) {
        // Produces lines such as logLevel:E,logModule:player,logDetail:stalled.
        String log = "logLevel:" + logLevel + "," + "logModule:" + logModule + "," + "logDetail:" + logDetail;
        if (isDebug()) {
            Log.i(TAG, "Logan: log  = " + log);
        }
        Logan.w(log, LOGAN_TYPE, new String[]{LOGAN_MODULE});
    }

    /**
     * Checks run in order: empty detail, black list, then filter list; a detail is written only if
     * it is non-empty, matches no black list entry and, when a filter list exists, contains one of
     * its entries.
     */
    public static void logFilteredDetail(final String logLevel, final String logModule, final String logDetail) {

        if (TextUtils.isEmpty(logDetail)) {
            return;
        }
        //不包含在pullLog的黑名单中
        if (LogHornManager.getInstance().matchesPullLogBlackList(logDetail)) {
            return;
        }
        //包含在pullLog的白名单中
        if (!LogHornManager.getInstance().matchesPullLogFilterList(logDetail)) {
            return;
        }
        String log = "logLevel:" + logLevel + "," + "logModule:" + logModule + "," + "logDetail:" + logDetail;
        if (isDebug()) {
            Log.i(TAG, "Logan: log  = " + log);
        }
        Logan.w(log, LOGAN_TYPE, new String[]{LOGAN_MODULE});
    }


    /**
     * Adds logTime to the caller's own map, so the caller sees the change, and an immutable map
     * throws into the catch; every exception, including one from a null map, is printed and
     * swallowed.
     */
    public static void reportEvent(Map<String, String> params) {
        try {
            if (isDebug()) {
                Log.d(TAG, "LiveCoreLog:" + params);
            }
            params.put("logTime", currentTimeString());
            JSONObject object = new JSONObject(params);
            LiveCommonStatistics commonStatistics = new LiveCommonStatistics();
            commonStatistics.liveType = LiveConstant.MTLiveType.UNKNOWN;
            commonStatistics.metricSource = LiveConstant.MetricSource.UNKNOW;
            // A missing or empty mtlive_event value falls back to engine_selector, e.g.
            // {mtlive_event=seek} is reported as seek.
            String eventName = TextUtils.isEmpty(params.get("mtlive_event")) ? "engine_selector" : params.get("mtlive_event");
            recordLiveCoreLog("LiveCoreLog", params.toString());
            Log.d("LiveCoreLog", "reportEvent2Es: " + object.toString());
            PersonalCaseUtils.reportEvent(MTLiveEngineEx.getInstance().getContext(), commonStatistics, eventName, object.toString());
            CommonReportUtils.reportMap(MTLiveEngineEx.getInstance().getContext(), params, "LiveCoreLog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String currentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static void recordLiveCoreLog(String tag, String info) {
        isDebug();
    }

    /**
     * Without a config provider, debug output is off.
     */
    private static boolean isDebug(){
        LiveConfigProvider configProvider = LiveCodeLog.getConfigProvider();
        if(configProvider == null){
            return false;
        }
        return configProvider.isDebug();
    }
}
