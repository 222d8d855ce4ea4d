/*
 * Sends floating-window metrics through NaviRaptor as float values. Each report starts from
 * NaviRaptor's common report params and adds an "exitReason" entry taken from the caller. Each
 * method logs what it sends.
 */
package com.meituan.sankuai.navisdk_ui.floating;

import android.util.ArrayMap;

import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.sankuai.andytools.LogUtils;

public class FloatingNaviViewRaptorHelper {
    private static final String logTag = "FloatingNaviViewRaptorHelper";

    public static void reportFloatingWindowDuration2(long duration, String extReason) {
        // A zero duration is treated as bad data: it is logged to file and nothing is sent.
        // Negative durations are still reported.
        if (duration == 0) {
            LogUtils.logWarnToFile(logTag, "reportFloatingWindowDuration() 异常数据 called" +
                    " with: duration = [" + duration + "]"
                    + ", extReason = [" + extReason + "]");
            return;
        }
        final ArrayMap<String, String> extParams = NaviRaptor.getInstance().buildReportParams();
        extParams.put("exitReason", extReason);
        LogUtils.logInfo(logTag, "reportFloatingWindowDuration() called with:"
                + "mt_navi_floating_window_show_duration" + " duration = [" + duration + "]" + extParams);
        // The long duration is widened to float; its unit is whatever the caller measured.
        NaviRaptor.getInstance().reportFloat("mt_navi_floating_window_show_duration", 1.0f * duration, extParams, null);
    }

    public static void reportNaviPageShowDuration2(long duration, String extReason) {
        final ArrayMap<String, String> extParams = NaviRaptor.getInstance().buildReportParams();
        extParams.put("exitReason", extReason);
        LogUtils.logInfo(logTag, "reportNaviPageShowDuration() called with:" + "mt_navi_navi_page_show_duration" + " duration = [" + duration + "]" + extParams);
        // Unlike the floating-window duration, this metric is sent even when the duration is zero.
        NaviRaptor.getInstance().reportFloat("mt_navi_navi_page_show_duration", 1.0f * duration, extParams, null);
    }

    public static void reportUsedFloatingWindow2(boolean needRefreshInfo, String extReason) {
        final ArrayMap<String, String> extParams = NaviRaptor.getInstance().buildReportParams();
        extParams.put("exitReason", extReason);
        LogUtils.logInfo(logTag, "reportUsedFloatingWindow() called with:"
                + "mt_navi_used_floating_window" + " used = [" + needRefreshInfo + "]" + extParams);
        // The boolean is sent as 1.0 when true and 0.0 when false.
        NaviRaptor.getInstance().reportFloat("mt_navi_used_floating_window", needRefreshInfo ? 1.0F : 0.0F, extParams, null);
    }
}
