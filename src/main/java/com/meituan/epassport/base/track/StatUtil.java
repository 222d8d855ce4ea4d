/*
 * Routes page and element analytics events to one of two sinks. Each track method first logs the
 * event when EPassportSdkManager.isTestTracker is on. It then sends the event to the host's
 * TrackAdapter if one is set, otherwise to the Statistics channel, but only once Statistics
 * reports it is initialized. If neither sink is available, the event is dropped. The WithoutParams
 * variants pass a fresh empty map.
 */
package com.meituan.epassport.base.track;

import androidx.annotation.NonNull;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.utils.EpassportPrint;

import java.util.HashMap;
import java.util.Map;

public class StatUtil {
    private static final String TAG = "StatUtil";

    /**
     * valLab may be null; it is passed to writePageView as given.
     */
    public static void trackPageStart(@NonNull String pageInfoKey, @NonNull String cid, Map<String, Object> valLab) {
        if (EPassportSdkManager.isTestTracker()) {
            EpassportPrint.log(TAG, String.format("PageStart Tracker : pageInfoKey=[%s], cid=[%s]", pageInfoKey, cid));
        }
        // The adapter takes precedence and never receives valLab, so extra values reach only the
        // Statistics channel.
        if (EPassportSdkManager.getTrackAdapter() != null) {
            EPassportSdkManager.getTrackAdapter().onPageStart(pageInfoKey, cid);
        } else {
            // Skips the write before the Statistics library is set up; nothing is queued or
            // retried.
            if (Statistics.isInitialized()) {
                Statistics.getChannel().writePageView(pageInfoKey, cid, valLab);
            }
        }
    }

    public static void trackPageEnd(@NonNull String pageInfoKey, @NonNull String cid) {
        if (EPassportSdkManager.isTestTracker()) {
            EpassportPrint.log(TAG, String.format("PageEnd Tracker : pageInfoKey=[%s], cid=[%s]", pageInfoKey, cid));
        }
        if (EPassportSdkManager.getTrackAdapter() != null) {
            EPassportSdkManager.getTrackAdapter().onPageEnd(pageInfoKey, cid);
        } else {
            if (Statistics.isInitialized()) {
                // writePageDisappear gets a new empty map because this method takes no parameter
                // map.
                Statistics.getChannel().writePageDisappear(pageInfoKey, cid, newParams());
            }
        }
    }

    public static void disableAutoPageTracking(@NonNull String className) {
        // Calls Statistics directly, without the adapter or the initialization check used
        // elsewhere.
        Statistics.disableAutoPVPD(className);
    }

    public static void trackView(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid, Map<String, Object> paramMap) {
        if (EPassportSdkManager.isTestTracker()) {
            EpassportPrint.log(TAG, String.format("View Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]", pageInfoKey, bid, cid));
        }
        if (EPassportSdkManager.getTrackAdapter() != null) {
            // The argument order differs between sinks: the adapter gets (pageInfoKey, bid, cid),
            // while the channel gets (pageInfoKey, bid, paramMap, cid).
            EPassportSdkManager.getTrackAdapter().onView(pageInfoKey, bid, cid);
        } else {
            if (Statistics.isInitialized()) {
                Statistics.getChannel().writeModelView(pageInfoKey, bid, paramMap, cid);
            }
        }
    }

    public static void trackClick(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid, Map<String, Object> paramMap) {
        if (EPassportSdkManager.isTestTracker()) {
            EpassportPrint.log(TAG, String.format("Click Tracker : pageInfoKey=[%s], bid=[%s], cid=[%s]", pageInfoKey, bid, cid));
        }
        if (EPassportSdkManager.getTrackAdapter() != null) {
            // Same adapter-first routing as trackView; paramMap goes only to writeModelClick.
            EPassportSdkManager.getTrackAdapter().onClick(pageInfoKey, bid, cid);
        } else {
            if (Statistics.isInitialized()) {
                Statistics.getChannel().writeModelClick(pageInfoKey, bid, paramMap, cid);
            }
        }
    }

    public static void trackPageStartWithoutParams(@NonNull String pageInfoKey, @NonNull String cid) {
        trackPageStart(pageInfoKey, cid, newParams());
    }

    public static void trackViewWithoutParams(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid) {
        trackView(pageInfoKey, cid, bid, newParams());
    }

    public static void trackClickWithoutParams(@NonNull String pageInfoKey, @NonNull String cid, @NonNull String bid) {
        trackClick(pageInfoKey, cid, bid, newParams());
    }

    /**
     * A new HashMap per call, so no map instance is shared between events.
     */
    private static Map<String, Object> newParams() {
        return new HashMap<>();
    }
}
