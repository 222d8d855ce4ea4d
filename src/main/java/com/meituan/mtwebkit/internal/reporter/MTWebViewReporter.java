/*
 * Routes reporting events to Raptor metrics and always forwards them to Babel. report matches
 * three event names to handlers, and each handler reads typed values out of the params map. Each
 * metric is sent through its own MTWebViewRaptorReporter, so tags set for one metric never reach
 * another. After that, every event, matched or not, goes to Babel with the same params.
 */
package com.meituan.mtwebkit.internal.reporter;

import com.meituan.android.common.babel.Babel;
import com.meituan.mtwebkit.internal.MTWebViewModeBase;
import com.meituan.mtwebkit.internal.MTWebViewRaptorReporter;

import java.util.Map;

/**
 * 打点上报
 */
public class MTWebViewReporter implements IReporter {
    @Override
    public void report(String event, Map<String, Object> params) {
        if ("mtwebview_startup".equals(event)) {
            reportStartup(params);
        } else if ("mtwebview_checkupdate".equals(event)) {
            reportCheckUpdate(params);
        } else if ("mtwebview_preload".equals(event)) {
            reportPreload(params);
        }
        // Runs after the Raptor handlers, so if a handler throws on a missing or wrongly typed
        // param, the Babel report for that event is not reached.
        reportBabel(event, params);
    }

    private void reportBabel(String eventName, Map<String, Object> params) {
        Babel.report(eventName, null, params);
    }

    /**
     * Expects mode as Integer and preloadStatus and firstStartUpFlag as Boolean. It also expects
     * Long timing values when firstStartUpFlag is true, and a missing entry fails on unboxing.
     * businessName goes through String.valueOf, so a missing one becomes the text "null".
     */
    private void reportStartup(Map<String, Object> params) {
        boolean firstStartUpFlag;
        String businessName = String.valueOf(params.get("businessName"));
        int mode = (int) params.get("mode");
        boolean preloadStatus = (boolean) params.get("preloadStatus");
        String preloadStatusString = "0";
        // The boolean preload status is sent as the tag text "1" or "0".
        if (preloadStatus) {
            preloadStatusString = "1";
        }
        firstStartUpFlag = (boolean) params.get("firstStartUpFlag");
        //app pv
        new MTWebViewRaptorReporter()
                .addTag("businessName", businessName)
                .addTag("mode", String.valueOf(mode))
                .addTag("preload", preloadStatusString)
                .reportPv();
        // The PV metric goes out on every startup event; the load, usage and timing metrics go out
        // only when firstStartUpFlag is true.
        if (firstStartUpFlag) {
            new MTWebViewRaptorReporter()
                    .addTag("businessName", businessName)
                    .addTag("mode", String.valueOf(mode))
                    .reportLoadSuccess(mode);

            new MTWebViewRaptorReporter()
                    .addTag("businessName", businessName)
                    .addTag("mode", String.valueOf(mode))
                    .reportUsed(mode);
            // Reported only for modes other than 2 and tagged with businessName alone; in mode 2
            // the systemWebViewInstanceTime entry is never read.
            if (mode != 2) {
                new MTWebViewRaptorReporter()
                        .addTag("businessName", businessName)
                        .reportSystemWebViewInstanceTime((long) params.get("systemWebViewInstanceTime"));
            }
            new MTWebViewRaptorReporter()
                    .addTag("businessName", businessName)
                    .addTag("mode", String.valueOf(mode))
                    .addTag("preload", preloadStatusString)
                    .reportStartUpTime((long) params.get("startUpTime"));
            new MTWebViewRaptorReporter()
                    .addTag("businessName", businessName)
                    .addTag("mode", String.valueOf(mode))
                    .addTag("preload", preloadStatusString)
                    .reportDynamicLoadTime((long) params.get("dynamicLoadTime"));
            new MTWebViewRaptorReporter()
                    .addTag("businessName", businessName)
                    .addTag("mode", String.valueOf(mode))
                    .addTag("preload", preloadStatusString)
                    .reportCreateTime((long) params.get("createTime"));
            new MTWebViewRaptorReporter()
                    .addTag("businessName", businessName)
                    .addTag("mode", String.valueOf(mode))
                    .addTag("preload", preloadStatusString)
                    .reportInitTime((long) params.get("initTime"));
        }
    }

    /**
     * Param values pass through String.valueOf, so absent keys are sent as "null". The taskcode
     * param is sent under the tag key task_code, and downloadCode under downloadStatus.
     */
    private void reportCheckUpdate(Map<String, Object> params) {
        //check update task
        new MTWebViewRaptorReporter()
                .addTag("task_code", String.valueOf(params.get("taskcode")))
                .addTag("kernelVersion", String.valueOf(params.get("kernelVersion")))
                .addTag("downloadStatus", String.valueOf(params.get("downloadCode")))
                .addTag("checkUpdateOpportunity", String.valueOf(params.get("checkUpdateOpportunity")))
                .reportCheckUpdateTask();
    }

    /**
     * Only mode 2 reports preload time. Its tag uses MTWebViewModeBase.currentMode as read at send
     * time, not the mode from params.
     */
    private void reportPreload(Map<String, Object> params) {
        int mode = (int) params.get("mode");
        if (mode == 2) {
            new MTWebViewRaptorReporter()
                    .addTag("currentMode", String.valueOf(MTWebViewModeBase.currentMode))
                    .reportPreloadTime((long) params.get("preloadTime"));
        }
    }
}
