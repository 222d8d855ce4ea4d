/*
 * Sends a matched request out. reportTrace builds a Babel log with one JSON entry per tracked live
 * plus totals and business info, tagged by the reason. reportData forwards the reason and totals
 * to Sniffer and Logan. CommonStrategyHandler.report calls them in that order after a strategy has
 * filled outPutRequest.
 */
package com.meituan.metrics.traffic.mtlive;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.net.report.MetricsReportManager;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportUtil {

    public static final String TAG = "ReportUtil";

    static void reportTrace(@NonNull LiveStrategyRequest request) {

        // Any failure while building or sending, including a null outPutRequest, is caught and
        // only logged in debug builds.
        try {
            HashMap<String, Object> optional = new HashMap<>();
            optional.put("reasonType", request.outPutRequest.reason);

            //具体直播信息
            JSONArray jArray = new JSONArray();
            // Raw list cast; lives without a stream URL are left out of the trace, as they are
            // left out of the threshold sum.
            for (TrafficRecord.MTLive mtLive : (List<TrafficRecord.MTLive>) request.getLives()) {
                if (mtLive == null || TextUtils.isEmpty(mtLive.streamUrl)) {
                    continue;
                }
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("streamUrl", mtLive.streamUrl); // 直播源 url
                jsonObj.put("duration", mtLive.duration); // 直播时长
                // pageName is read at report time, so every entry gets the same current page, not
                // the page where that live played.
                jsonObj.put("pageName", String.valueOf(MetricsActivityLifecycleManager.currentPageName)); // 最近一次pageName
                jsonObj.put("rate", mtLive.rate);
                jsonObj.put("mobileBackgroundTotal", mtLive.mobileBackgroundTotal); // 后台累计用量
                // The foreground total is sent under the mobileSumTotal key.
                jsonObj.put("mobileSumTotal", mtLive.mobileForegroundTotal); // 前台累计用量
                jsonObj.put("resolution", mtLive.resolution); // 分辨率
                jsonObj.put("liveType", mtLive.liveType);
                jsonObj.put("startTime", TimeUtil.formatTimeStamp(mtLive.startTime)); //开始时间
                jsonObj.put("endTime", TimeUtil.formatTimeStamp(mtLive.endTime)); // 结束时间
                jArray.put(jsonObj);
            }
            optional.put("trace", jArray.toString());
            optional.put("mobileTotal", request.outPutRequest.mobileTotal);
            optional.put("pageName", String.valueOf(MetricsActivityLifecycleManager.currentPageName)); // 最近一次pageName
            // Business fields are added only when the record carries business info.
            if (request.getRecord() != null && request.getRecord().getBusiness() != null) {
                optional.put("bizName", request.getRecord().getBusiness().getBizName());
                optional.put("categoryId", request.getRecord().getBusiness().getCategoryId());
            }

            Babel.log(new Log.Builder("")
                    .optional(optional)
                    .lv4LocalStatus(true)
                    .reportChannel(MetricsReportManager.getInstance().getReportChannel())
                    .tag("mobile.mtlivetraffic.trace" + request.outPutRequest.reason)
                    .value(request.outPutRequest.value)
                    .build());
        } catch (Throwable t) {
            if (KiteFly.debug) {
                android.util.Log.e(TAG, "reportBabel is exception:" + (t != null ? t.getMessage() : ""));
            }
        }
    }

    static void reportData(@NonNull LiveStrategyRequest request) {
        // Unlike reportTrace, a null result is checked up front and nothing is reported.
        if (request.outPutRequest == null) {
            return;
        }
        // String.valueOf turns a null lives list into the text null instead of failing.
        Sniffer.report("metricx", "mtlive", request.outPutRequest.reason,
                String.valueOf(request.outPutRequest.mobileTotal), String.valueOf(request.getLives()));
        Logan.w("直播电量监控排查Exception " + request.outPutRequest.reason + "mtLives" + request.getLives(), 3);
        if (KiteFly.debug) {
            android.util.Log.d(TAG, "reportData sucess" + request.outPutRequest.reason);
        }
    }

}
