/*
 * Sends Android app metrics to a MetricMonitorService created once per instance, and page-view
 * style counts through the CatMonitorService singleton. The constructor builds the service and
 * tags it with platform, environment and app version. Each report method then adds values under a
 * fixed metric key and calls send() right away, so nothing is batched across calls. When the
 * constructor gets a null context no service exists, and every report method except reportCost
 * does nothing.
 */
package com.soldedor.ad.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.picassocontroller.monitor.CatMonitorService;

import java.util.Collections;
import java.util.List;

public class CatMonitor {

    public static final int CAT_CODE_4600 = 0x4600;

    public static final int CAT_CODE_4601 = 0x4601;

    public static final int CAT_CODE_4602 = 0x4602;

    public static final int CAT_CODE_4603 = 0x4603;

    public static final int CAT_CODE_4604 = 0x4604;

    public static final int CAT_CODE_4605 = 0x4605;

    public static final int CAT_CODE_4606 = 0x4606;

    public static final int CAT_CODE_4607 = 0x4607;

    public static final String REPORT_PATH = "midas/report";

    public static final String CACHE_REPORT_PATH = "midas/cache/report";

    /**
     * Null when the constructor got a null context; every metric method checks this before use.
     */
    private MetricMonitorService monitorService;

    private static final String TOTAL_COUNT_KEY = "MidasReportTotalCount";

    private static final String SUCCESS_COUNT_KEY = "MidasReportSuccessCount";

    private static final String FAILED_COUNT_KEY = "MidasReportFailedCount";

    private static final String CACHE_SUCCESS_COUNT_KEY = "MidasCacheReportSuccessCount";

    private static final String VALID_FB_KEY = "MidasValidFb";

    private static final String REQUEST_SUCCESS_COUNT_KEY = "MidasRequestSuccessCount";

    private static final String REQUEST_FAILED_COUNT_KEY = "MidasRequestFailedCount";

    public CatMonitor(Context context) {
        if (context != null) {
            monitorService = new MetricMonitorService(10, context);
            monitorService.addTags("platform", "android");
            // The env tag follows the app's debuggable flag: a debuggable build reports dev, and
            // anything else, including a failed lookup, reports prod.
            monitorService.addTags("env", isDebugApp(context) ? "dev" : "prod");
            monitorService.addTags("appVersion", "unknow");
        }
    }

    private boolean isDebugApp(Context context) {
        boolean isDebug = false;
        try {
            // Any exception from the context chain is swallowed so the constructor cannot fail
            // here; isDebug then stays false.
            isDebug = (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) { }
        return isDebug;
    }

    public void reportValidFb(boolean isValidFb) {
        if (monitorService == null) return;
        // The ternary promotes to float, so true is sent as 1.0 and false as 0.0 in a one-element
        // list.
        monitorService.addValues(VALID_FB_KEY, Collections.singletonList(isValidFb ? 1 : 0.0f));
        monitorService.send();
    }

    public void reportCounts(List<Float> totalCounts,
                              List<Float> successCounts,
                              List<Float> cacheSuccessCounts,
                              List<Float> failedCounts) {
        if (monitorService != null) {
            monitorService.addValues(TOTAL_COUNT_KEY, totalCounts);
            monitorService.addValues(SUCCESS_COUNT_KEY, successCounts);
            monitorService.addValues(CACHE_SUCCESS_COUNT_KEY, cacheSuccessCounts);
            monitorService.addValues(FAILED_COUNT_KEY, failedCounts);
            // All four lists go out in one send, added in the order total, success, cache success,
            // failed.
            monitorService.send();
        }
    }

    public void reportRequestFailed(float failedCount) {
        if (monitorService != null) {
            monitorService.addValues(REQUEST_FAILED_COUNT_KEY, Collections.singletonList(failedCount));
            monitorService.send();
        }
    }

    public void reportRequestSuccess(float successCount) {
        if (monitorService != null) {
            monitorService.addValues(REQUEST_SUCCESS_COUNT_KEY, Collections.singletonList(successCount));
            monitorService.send();
        }
    }

    public void reportCost(Context context, int code, String name, int pv) {
        // Uses the context passed here rather than monitorService, so it works even when the
        // constructor got null; the arguments go over as name, pv, then code.
        CatMonitorService.getInstance(context)
                .sendPv(name, pv, code);
    }

}
