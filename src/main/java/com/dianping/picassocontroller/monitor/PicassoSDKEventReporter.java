/*
 * Forwards an SDK event to PicassoEventReporter.reportEvent under the fixed category "PicassoSDK".
 * Callers still choose the event name, metrics, urgency and extra info, which pass through
 * unchanged.
 */
package com.dianping.picassocontroller.monitor;

import com.dianping.toscollection.TosSignalState;

import java.util.ArrayList;
import java.util.Map;

public class PicassoSDKEventReporter {

    /**
     * Reports an event under the "PicassoSDK" category.
     * @param tosSignalState - current tos status signal
     */
    public static void reportSdkEvent(TosSignalState tosSignalState, String eventName,
                        ArrayList<PicassoEventReporter.PicassoMetricsInfo> metricsInfos,
                        boolean isUrgentEvent, Map<String, Object> extraBizInfo) {
        PicassoEventReporter.reportEvent(tosSignalState, eventName, metricsInfos, isUrgentEvent,
                "PicassoSDK", extraBizInfo);
    }

}
