/*
 * Checks a traffic congestion bubble and reports each failed check as a numeric errCode tag under
 * one metric. checkCongestionInfo reports a null bubble through the helper's error path and checks
 * only highlighted bubbles. It compares jam length and congestion level against fixed minimums,
 * then passes getJamDistance and getCongestionIndex as the start and end indexes to
 * checkIndexRange. That method reads the current location and path from the common data and
 * compares both indexes with the shape point count and the current coordinate index.
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.TrafficCongestionInfo;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.ICallManager;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 拥堵气泡 raptor 上报
 */
public class JamBubbleRaptor {
    /**
     * Each code is sent in its own report, so one bubble can produce several reports in a single
     * call.
     */
    private static final int errBubbleWidth = 2;    // 拥堵气泡宽度异常
    private static final int errBubbleHeight = 3;   // 拥堵气泡高度异常
    private static final int errStartIndex = 4;    // 拥堵起点index
    private static final int errEndIndex = 5;       // 拥堵终点index
    private static final int errCoordOrder = 6;     // 点链顺序异常

    /**
     * 拥堵区间点串超界
     */
    private static void checkIndexRange(@NonNull ICallManager iCallManager, int startIndex, int endIndex) {
        // Returns without a report when the common data or the path is absent. A missing location
        // only disables the order check.
        try {
            ICommonData iCommonData = iCallManager.get(ICommonData.class);
            if (iCommonData == null) {
                return;
            }
            NaviLocation location = iCommonData.getNaviLocation();
            // With -1 for an unknown location, the order check stays silent for any non-negative
            // end index.
            int nowIndex = -1;
            if (location != null) {
                nowIndex = location.getCoordIndex();
            }
            NaviPath path = iCommonData.getCurrentPath();
            if (path == null) {
                return;
            }
            // Both indexes are checked against this count independently. For example, with 30
            // points, start 10 and end 30 report only code 5.
            int coordNum = ListUtils.arrayLength(path.shapePoints);
            if (startIndex >= coordNum) {
                reportError(errStartIndex);
            }
            if (endIndex >= coordNum) {
                reportError(errEndIndex);
            }
            if (nowIndex > endIndex) {   // 当前下标 > 终点下标
                reportError(errCoordOrder);
            }
        } catch (Throwable e) {
            // Exceptions from the lookup or from reading the path are reported under the bubble
            // metric and not propagated.
            RaptorHelper.reportException("mt_navi_jam_bubble_error", e);
        }
    }

    /**
     * 校验拥堵点数据信息
     *
     * @param drawBubble 气泡信息
     */
    public static void checkCongestionInfo(@NonNull ICallManager iCallManager, TrafficCongestionInfo drawBubble) {
        if (drawBubble == null) {
            RaptorHelper.reportError("mt_navi_jam_bubble_error", "TrafficCongestionInfo");
            return;
        }
        // A bubble that is not highlighted skips every check, including the index range check.
        if (drawBubble.isHighlighted()) {
            // A jam length below 100 reports code 2, and a congestion level below 120 reports code
            // 3. For example, length 80 with level 150 yields only code 2.
            if (drawBubble.getJamLength() < 100) {
                reportError(errBubbleWidth);
            }
            if (drawBubble.getCongestionLevel() < 120) {    // 气泡高度异常
                reportError(errBubbleHeight);
            }
            // Runs after the size checks, whatever they found, so a highlighted bubble can yield
            // up to five codes.
            checkIndexRange(iCallManager, drawBubble.getJamDistance(), drawBubble.getCongestionIndex());
        }
    }

    private static void reportError(int errCode) {
        Map<String, String> tags = new HashMap<>();
        tags.put("errCode", String.valueOf(errCode));   // 告警码
        NaviRaptor.getInstance().reportWithParams("mt_navi_jam_bubble_error", tags, "");
    }
}
