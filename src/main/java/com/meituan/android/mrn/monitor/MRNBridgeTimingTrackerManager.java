/*
 * Forwards bridge timing events for a bundle to Sniffer. The three known methods (openUrl,
 * setResult, onActivityResult) are sent only when the per-bundle MRNBridgeTimingTrackerHornConfig
 * check for that method passes, while any other method name is always sent. The two helpers supply
 * the bundle name callers pass in, taken from a ReactContext or from an MRNInstance.
 */
package com.meituan.android.mrn.monitor;

import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.android.mrn.config.horn.MRNBridgeTimingTrackerHornConfig;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.utils.MRNEngineUtils;

public class MRNBridgeTimingTrackerManager {
    // log tag
    public static final String TAG = "MRNBridgeTimingTrackerManager";

    // Supported api for report
    public static final String OPEN_URL_METHOD = "mrn_bridge_openUrl";
    public static final String SET_RESULT_METHOD = "mrn_bridge_setResult";
    public static final String ON_ACTIVITY_RESULT_METHOD = "mrn_bridge_onActivityResult";

    /**
     * Uses findInstance and returns null when no instance or no loaded bundle is found; a caller
     * passing that null to reportTiming gets no report.
     */
    public static String getBundleNameFromContext(ReactContext reactContext) {
        MRNInstance instance = MRNEngineUtils.findInstance(reactContext);
        if (instance != null) {
            MRNBundle bundle = instance.bundle;
            if (bundle != null) {
                return bundle.name;
            }
        }
        return null;
    }

    /**
     * Same lookup for an instance already in hand; a null instance or bundle gives null.
     */
    public static String getBundleName(MRNInstance instance) {
        String bundleName = null;
        if (instance != null) {
            MRNBundle bundle = instance.bundle;
            if (bundle != null) {
                bundleName = bundle.name;
            }
        }
        return bundleName;
    }

    public static void reportTiming(String bundleName, String method, String biz) {
        // A null or empty bundle name reports nothing. method must not be null, because a switch
        // on a null String throws NullPointerException.
        if (bundleName == null || TextUtils.equals(bundleName, "")) {
            return;
        }
        FLog.i(TAG, String.format("[%s] %s: %s", bundleName, method, biz));

        switch (method) {
            case OPEN_URL_METHOD:
                if (MRNBridgeTimingTrackerHornConfig.INSTANCE.isOpenUrlTracked(bundleName)) {
                    Sniffer.report(bundleName, method, biz);
                }
                break;
            case SET_RESULT_METHOD:
                if (MRNBridgeTimingTrackerHornConfig.INSTANCE.isSetResultTracked(bundleName)) {
                    Sniffer.report(bundleName, method, biz);
                }
                break;
            case ON_ACTIVITY_RESULT_METHOD:
                if (MRNBridgeTimingTrackerHornConfig.INSTANCE.isOnActivityResultTracked(bundleName)) {
                    Sniffer.report(bundleName, method, biz);
                }
                break;
            // Unknown methods bypass the per-bundle checks.
            default:
                Sniffer.report(bundleName, method, biz);
                break;
        }
    }

    public static void reportTimingWithExtras(String bundleName, String method,
                                              String time, String intentId, String biz) {
        if (bundleName == null || TextUtils.equals(bundleName, "")) {
            return;
        }

        // Logs at error level, unlike the info log in reportTiming, then applies the same
        // per-method gating while also passing time and intent id.
        FLog.e(TAG, String.format("[%s] %s: %s; %s; %s", bundleName, method, time, intentId, biz));

        switch (method) {
            case OPEN_URL_METHOD:
                if (MRNBridgeTimingTrackerHornConfig.INSTANCE.isOpenUrlTracked(bundleName)) {
                    Sniffer.reportWithDetails(bundleName, method, time, intentId, biz);
                }
                break;
            case SET_RESULT_METHOD:
                if (MRNBridgeTimingTrackerHornConfig.INSTANCE.isSetResultTracked(bundleName)) {
                    Sniffer.reportWithDetails(bundleName, method, time, intentId, biz);
                }
                break;
            case ON_ACTIVITY_RESULT_METHOD:
                if (MRNBridgeTimingTrackerHornConfig.INSTANCE.isOnActivityResultTracked(bundleName)) {
                    Sniffer.reportWithDetails(bundleName, method, time, intentId, biz);
                }
                break;
            default:
                Sniffer.reportWithDetails(bundleName, method, time, intentId, biz);
                break;
        }
    }
}
