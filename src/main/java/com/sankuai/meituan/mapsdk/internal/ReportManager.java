/*
 * Static helpers that send search-SDK diagnostics to logging and data-collection services, holding
 * no state between calls. logSearchError writes a formatted failure line to LogCenter.
 * reportSearchMeta and reportContextMeta wrap a dimension map in MetaData, tagged with a page name
 * built from a Context, and pass it to DataCollector.writeModelClick2. reportMonitorData pairs
 * string dimensions with float measures in MonitorData for DataCollector.reportMetric under
 * PRODUCT_ID.
 */
package com.sankuai.meituan.mapsdk.internal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.sankuai.meituan.mapfoundation.datacollector.DataCollector;
import com.sankuai.meituan.mapfoundation.datacollector.MetaData;
import com.sankuai.meituan.mapfoundation.datacollector.MonitorData;
import com.sankuai.meituan.mapfoundation.logcenter.LogCenter;
import com.sankuai.meituan.mapsdk.search.core.MTMapException;

import java.util.Map;

/**
 * 数据上报管理器
 *
 */
final class ReportManager {
    private ReportManager() {
    }

    // 数据上报相关key name
    static final int PRODUCT_ID = 414;
    /**
     * Used as default dimension keys when reportMonitorData receives no dimension map.
     */
    static final String APP_ID_KEY = "appID";
    static final String VERSION_KEY = "version";

    static final String STATUS_KEY = "status";
    static final String KEY_FIELD = "key";
    static final String API_KEY = "api";

    static final String BIZ_STATUS_CODE_METRIC = "MMapAndroidBizStatusCode";
    static final String UPLOAD_FLOW_METRIC = "MMapAndroidUploadFlow";
    static final String DOWNLOAD_FLOW_METRIC = "MMapAndroidDownloadFlow";

    static final String MAP_PRODUCT = "ditu";
    static final String SEARCH_CODE_KEY_PRIMARY = "b_ditu_zm7bwk45_mv";
    static final String SEARCH_CODE_KEY_SECONDARY = "b_ditu_ivv9sypq_mv";
    static final String MAP_CATEGORY_KEY = "c_ditu_4455hohn";

    static final String SEARCH_SDK_KEY_NAME = "search_sdk_key";
    static final String SEARCH_SDK_API_NAME = "search_sdk_api";
    static final String PRODUCT_KEY_NAME = "mapsdk_product_key";


    static String extractApiPath(String api) {
        if (api == null) return "";
        Uri uri = Uri.parse(api);
        String path = uri.getPath();
        if (path == null) return "";
        return path.replace("/v1/", "");
    }

    // 日志上报
    static void logSearchError(String api, Object params, MTMapException e) {
        // Any missing argument drops the entry entirely rather than logging a partial message.
        if (TextUtils.isEmpty(api) || params == null || e == null) {
            return;
        }
        // Params are serialized to JSON with a new Gson instance on every call.
        String message = String.format("Search Error. api: %s, code: %s, reason: %s, params: %s",
                api, e.getCode(), e.getReason(), new Gson().toJson(params));
        LogCenter.logError(message);
    }

    /**
     * 上报 search sdk 的测量维度
     */
    static void reportSearchMeta(Map<String, Object> keysAndVals) {
        if (keysAndVals == null || keysAndVals.isEmpty()) {
            return;
        }

        Context context = GlobalConfig.getContext();
        // The page name stays empty when no global Context exists, and the event is still sent.
        String actName = "";
        if (context != null) {
            // Simple class name plus identity hash, e.g. "MainActivity" and 12345 give
            // "MainActivity12345", which tells instances of the same screen apart.
            actName = context.getClass().getSimpleName() + context.hashCode();
        }

        // Differs from reportContextMeta only in the primary event key and in where the Context
        // comes from.
        final MetaData meta = new MetaData(MAP_PRODUCT,
                actName, SEARCH_CODE_KEY_PRIMARY, MAP_CATEGORY_KEY, keysAndVals);
        DataCollector.writeModelClick2(meta);
    }

    /**
     * 上报 Context 的打点维度
     */
    static void reportContextMeta(Map<String, Object> keysAndVals, Context context) {
        if (keysAndVals == null || keysAndVals.isEmpty()) {
            return;
        }

        String actName = "";
        if (context != null) {
            actName = context.getClass().getSimpleName() + context.hashCode();
        }

        final MetaData meta = new MetaData(MAP_PRODUCT, actName,
                ReportManager.SEARCH_CODE_KEY_SECONDARY, MAP_CATEGORY_KEY, keysAndVals);
        DataCollector.writeModelClick2(meta);
    }

    /**
     * 监控数据上报
     *
     * @param keysAndVals   key为维度，val为度量 - str
     * @param keysAndValues key为维度，val为度量 - float
     */
    @SuppressWarnings("SameParameterValue")
    static void reportMonitorData(Map<String, String> keysAndVals, Map<String, Float> keysAndValues) {

        // Measures are required. Dimensions are optional and get defaults below.
        if (keysAndValues == null || keysAndValues.isEmpty()) {
            return;
        }

        int monitorId = DataCollector.getMonitorId();
        // Nothing is sent without a global Context or a positive monitor id.
        if (GlobalConfig.getContext() == null || monitorId <= 0) {
            return;
        }

        // Defaults apply only to null. A caller's map, even an empty one, is sent as is, without
        // appID or version.
        if (keysAndVals == null) {
            keysAndVals = new ArrayMap<>();
            keysAndVals.put(APP_ID_KEY, String.valueOf(monitorId));
            keysAndVals.put(VERSION_KEY, "4.1217.2");
        }

        final MonitorData monitorData = new MonitorData(keysAndVals, keysAndValues);
        DataCollector.reportMetric(PRODUCT_ID, monitorData);
    }
}
