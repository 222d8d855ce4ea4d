/*
 * Singleton front end for metric reporting. init stores the application context, app id and uuid
 * source, fills a map of common tags, and creates the proxy that reports go through. reportRaw is
 * the central path: it drops empty keys, applies a per-key upload limit from cloud config, adds
 * city and route-mode tags, prefixes the key, and hands everything to the proxy, catching any
 * failure. reportEvent, reportValue, reportFloat and reportWithParams all funnel into reportRaw,
 * while the pv methods call the proxy directly.
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.RaptorProxy;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.sankuai.andytools.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviRaptor {

    /**
     * This has the same value as RaptorConstant.PREFIX, so keys that already start with it are
     * sent unchanged.
     */
    public static final String PREFIX = "mt_navi_";

    private static final String TAG = NaviRaptor.class.getSimpleName();

    private static final NaviRaptor INSTANCE = new NaviRaptor();
    /**
     * Filled only by init and sent with every reportRaw call; getCommonParams returns this live
     * map.
     */
    private final HashMap<String, String> commonParams = new HashMap<>();
    /**
     * Counts, per key, the reports let through. It is guarded by the instance lock and is never
     * reset here.
     */
    private final Map<String, Integer> reportCounts = new HashMap<>();
    private RaptorProxy proxy;
    private Context context;
    private int appId;
    private InitManager initManager;

    private NaviRaptor() {
    }

    /**
     * A limit of -1 or lower means unlimited. Otherwise the count is checked and raised under one
     * lock. With a limit of 3, calls one to three pass (counts 1, 2, 3) and the fourth and later
     * calls are dropped; a limit of 0 drops every call. Keys are counted as passed in, before
     * prefixing.
     */
    private boolean shouldThrottle(String key) {
        int threshold = Navigator.getInstance().getCommonData().getCloudData().getRaptorUploadLimit(key);
        if (threshold <= -1) {
            return false;
        }
        synchronized (this) {
            int currentCount = reportCounts.containsKey(key) ? reportCounts.get(key) : 0;
            if (currentCount >= threshold) {
                return true;
            }
            reportCounts.put(key, currentCount + 1);
        }
        return false;
    }

    public ArrayMap<String, String> buildReportParams() {
        ArrayMap<String, String> exParams = new ArrayMap<>();
        try {
            // If any provider call throws, the error is logged and the entries added before it are
            // still returned.
            exParams.putAll(commonParams);
            exParams.put("platform", "Android");
            if (Navigator.getInstance().getInfoProvider() != null) {
                exParams.put("currentPage", Navigator.getInstance().getInfoProvider().getBizInfoProvider().getCurrentPage());
                exParams.put("bizId", Navigator.getInstance().getInfoProvider().getBizInfoProvider().getCurrentBizId());
                exParams.put("floatingStatus", Navigator.getInstance().getFloatingViewManager().getCurrentShowingStatusStr());
            }
        } catch (Exception e) {
            LogUtils.logWithThrowable(TAG, "report error", e);
        }
        return exParams;
    }

    public HashMap<String, String> copyParamsWith(String key, String value) {
        // Copies the common tags, so the extra entry never reaches the shared map.
        HashMap<String, String> params = new HashMap<>(commonParams);
        params.put(key, value);
        return params;
    }

    public void init(Context context, int appId, @NonNull InitManager initManager) {
        // With a null context nothing is stored and the proxy stays null. The pv methods call the
        // proxy without a check, so they need a successful init first.
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.initManager = initManager;
        commonParams.put("packageName", context.getPackageName());
        commonParams.put("gitCommit", "98f570b");
        commonParams.put("naviVersion", "5.7.200.1.4");
        this.proxy = new RaptorProxy(appId, initManager.getUuid());
    }

    public void reportFloat(String key, Float value, Map<String, String> tags, String extraInfo) {
        // A NaN value is not sent; it is reported as its own error under RAPTOR_ERROR.
        if (Float.isNaN(value)) {
            RaptorHelper.reportErrorWithExtra(RaptorConstant.RAPTOR_ERROR, "value_error", "value is not a number");
            return;
        }
        List<Float> values = new ArrayList<>();
        values.add(value);
        reportRaw(key, values, tags, extraInfo);
    }

    public void reportRaw(String key, List<Float> values, Map<String, String> tags, String extra) {
        try {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (shouldThrottle(key)) {
                return;
            }
            InfoProvider infoProvider = Navigator.getInstance().getInfoProvider();
            if (infoProvider != null) {
                // A caller's tag map is written to directly, so a caller that reuses a map will
                // find the city and route-mode tags added to it.
                if (tags == null) {
                    tags = new HashMap<>();
                }
                tags.put("cityID", infoProvider.getCityId());
                tags.put("cityName", infoProvider.getLocateCity());
            }
            if (tags == null) {
                tags = new HashMap<>();
            }
            tags.put("navi_mode", String.valueOf(NaviRouteMode.getIndex(Navigator.getInstance().getRouteMode())));
            if (!key.startsWith(PREFIX)) {
                key = PREFIX + key;
            }
            // Any exception raised in this block, including one from the proxy, is caught below
            // and logged through Statistic rather than rethrown.
            proxy.report(appId, key, values, tags, initManager == null ? null : initManager.getUuid(),
                    getCommonParams(), extra);
        } catch (Exception e) {
            Statistic.ofString("reportCustom", "e:" + e.getMessage())
                    .logWithLevel("mtnavi_" + TAG, 2);
        }
    }

    public static NaviRaptor getInstance() {
        return INSTANCE;
    }


    public HashMap<String, String> getCommonParams() {
        return commonParams;
    }

    public void reportUrl(String url, int priority, long interval) {
        reportPv(url, priority, interval, "url: " + url);
    }

    public void reportPvDetailed(String name, int priority, long interval, int cost, int statusCode, String extra) {
        proxy.pv4(name, priority, interval, cost, statusCode, extra);
    }

    public void reportPv(String name, int priority, long interval, String extra) {
        proxy.pv4(name, priority, interval, extra);
    }

    public void reportEvent(String key) {
        reportWithParams(key, null, "");
    }

    public void reportValue(String key, Float value) {
        reportFloat(key, value, null, "");
    }

    public void reportWithParams(String key, Map<String, String> tags, String detail) {
        reportRaw(key, null, tags, detail);
    }
}
