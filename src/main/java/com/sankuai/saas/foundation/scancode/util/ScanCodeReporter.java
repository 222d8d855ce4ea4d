/*
 * Sends scan-code timing and usage events through CodeLogger. reportStartDecode records an
 * elapsed-realtime start mark, kept separately for page scans and view scans. reportDecodeCostTime
 * later measures the time since that mark, so a start call has to come first or no cost is sent.
 * Frame-level costs are computed directly from timestamps the caller passes in. Each report can
 * also carry the fields collected in a ScanCodeReportValues.
 */
package com.sankuai.saas.foundation.scancode.util;

import android.os.SystemClock;

import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.log.IMessage;

public class ScanCodeReporter {

    private static final String LOG_EVENT_PAGE_DECODE_COST_TIME = "single_decode_cost_time";

    private static final String LOG_EVENT_VIEW_DECODE_COST_TIME = "continuous_decode_cost_time";

    private static final String LOG_EVENT_PAGE_START_DECODE = "single_start_decode";
    private static final String LOG_EVENT_VIEW_START_DECODE = "continuous_start_decode";
    private static final String LOG_EVENT_USED_BARCODE_TYPE = "used_barcode_type";

    /**
     * One hour; longer gaps are treated as stale marks and not reported.
     */
    private static final long TIMEOUT_MS = 3600 * 1000L;

    private static final String LOG_MODULE = "mbar";
    private static final String LOG_SCENE = "qnh";
    /**
     * -1 means no start has been recorded yet; these static marks are shared by all callers of the
     * same scan kind.
     */
    private static long lastPageDecodeTime = -1;
    private static long lastViewDecodeTime = -1;

    private static IMessage createCommonMessage() {
        return CodeLogger.obtainMessage().setScene(LOG_SCENE)
                .setModule(LOG_MODULE)
                .setType(0).setLevel(2);
    }

    /**
     * The mark is not cleared after reporting, so repeated calls each measure from the same last
     * start; a start at 10000 ms and a call at 10450 ms report 450.
     */
    public static void reportDecodeCostTime(boolean isPageScan, ScanCodeReportValues values) {
        long costTime;
        String logEvent;
        if (isPageScan) {
            costTime = lastPageDecodeTime < 0 ? -1 : SystemClock.elapsedRealtime() - lastPageDecodeTime;
            logEvent = LOG_EVENT_PAGE_DECODE_COST_TIME;
        } else {
            costTime = lastViewDecodeTime < 0 ? -1 : SystemClock.elapsedRealtime() - lastViewDecodeTime;
            logEvent = LOG_EVENT_VIEW_DECODE_COST_TIME;
        }

        // Skips reporting when no start mark exists or when more than an hour has passed since it.
        if (costTime < 0 || costTime > TIMEOUT_MS) {
            return;
        }

        IMessage message = createCommonMessage()
                .setEvent(logEvent)
                .setReportValue(costTime);

        if (values != null) {
            message.putValues(values.getValues());
        }
        message.report();
    }

    /**
     * Sends two events: the total from frame start to detection end, and the preparation time from
     * frame start to detection start; timestamps 100, 130 and 180 report 80 and 30.
     */
    public static void reportFrameDecodeCost(String detector, boolean isMultiCodeDetect,
                                             long frameStartTime, long startDetectTime, long endDetectTime) {

        long totalCost = endDetectTime - frameStartTime;

        CodeLogger.obtainMessage()
                .setType(0)
                .setLevel(2)
                .setScene(LOG_SCENE)
                .setModule("ebar")
                .setEvent("frame_detect_success_cost_time")
                .putValue("detector", detector)
                .putValue("detectType", isMultiCodeDetect ? "multiCodeDetect" : "singleCodeDetect")
                .setReportValue(totalCost)
                .report();


        CodeLogger.obtainMessage()
                .setType(0)
                .setLevel(2)
                .setScene(LOG_SCENE)
                .setModule("ebar")
                .setEvent("frame_pre_detect_cost_time")
                .putValue("detector", detector)
                .putValue("detectType", !isMultiCodeDetect ? "singleCodeDetect" : "multiCodeDetect")
                .setReportValue(startDetectTime - frameStartTime)
                .report();
    }

    /**
     * SystemClock.elapsedRealtime is unaffected by wall-clock changes and keeps counting through
     * deep sleep, so differences between marks stay meaningful.
     */
    public static void reportStartDecode(boolean isPageScan, ScanCodeReportValues values) {
        String logEvent;
        if (isPageScan) {
            logEvent = LOG_EVENT_PAGE_START_DECODE;
            lastPageDecodeTime = SystemClock.elapsedRealtime();
        } else {
            logEvent = LOG_EVENT_VIEW_START_DECODE;
            lastViewDecodeTime = SystemClock.elapsedRealtime();
        }

        IMessage message = createCommonMessage().setEvent(logEvent);
        if (values != null) {
            message.putValues(values.getValues());
        }
        message.report();
    }

    public static void reportUsedBarcode(ScanCodeReportValues values) {
        IMessage message = createCommonMessage().setEvent(LOG_EVENT_USED_BARCODE_TYPE);
        if (values != null) {
            message.putValues(values.getValues());
        }
        message.report();
    }
}
