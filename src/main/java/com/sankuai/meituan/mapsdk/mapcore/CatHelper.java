/*
 * Provides monitoring and reporting helpers for the map core: a pass-through to tagged code
 * logging, a process-wide monitor service created lazily, and a metric send built from an
 * InfoReport's raptor data. getMonitorService builds its instance once with double-checked
 * locking. reportMetrics creates a new MetricMonitorService on every call, adds the platform, map
 * version and app id tags, then mapID, mapKey and the caller's tags, adds each value, and sends.
 */
package com.sankuai.meituan.mapsdk.mapcore;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.MetricMonitorService;
import com.sankuai.meituan.mapsdk.mapcore.report.InfoReport;
import com.sankuai.meituan.mapsdk.mapcore.report.InfoReportRaptor;
import com.sankuai.meituan.mapsdk.mapcore.utils.InnerUtils;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;

import java.util.Collections;

/**
 * 异常监控、信息上报 Helper
 */

public final class CatHelper {

    /**
     * Volatile so that the double-checked locking in getMonitorService gives other threads a fully
     * constructed instance.
     */
    private static volatile MonitorService monitor;

    public static void logToNova(Class clazz, String tag, String message){
        NovaCodeLog.logInfoWithTag(clazz, tag, message);
    }

    public static MonitorService getMonitorService(){
        if (monitor == null) {
            synchronized (CatHelper.class) {
                if (monitor == null) {
                    monitor = new BaseMonitorService(MTMapServiceCenter.getContext(), MapsInitializer.getAppId(), "4.1203.8") {
                        @Override
                        protected String getUnionid() {
                            return MTMapServiceCenter.getUnionId();
                        }
                    };
                }
            }
        }
        return monitor;
    }

    public static void reportMetrics(InfoReport report, String mapVersion) {
        InfoReportRaptor raptor = report.raptor;
        // A report with no values sends nothing, even when it has tags.
        if (raptor.values == null || raptor.values.isEmpty()) {
            return;
        }

        Context context = MTMapServiceCenter.getContext();
        int appId = MapsInitializer.getAppId();

        // Nothing is cached, so every report gets its own service instance.
        MetricMonitorService service = new MetricMonitorService(414, context);

        service.addTags("platform", "1").addTags("mapVersion", mapVersion).addTags("appID", String.valueOf(appId));
        // The mapID and mapKey tags are added only when the report carries tags of its own.
        if (raptor.tags != null && !raptor.tags.isEmpty()) {
            String mapKey = raptor.tags.get("mapKey");
            // A missing or empty mapKey tag falls back to the key read from the context; with app
            // id 10 and key "k" the mapID tag becomes "10_k".
            if (TextUtils.isEmpty(mapKey)) {
                mapKey = InnerUtils.getApiKey(context);
            }
            // mapID = appId + "_" + mapKey
            service.addTags("mapID", appId + "_" + mapKey).addTags("mapKey", mapKey);

            // Caller tags are added after the built-in ones, including the caller's own mapKey
            // entry.
            for (String key : raptor.tags.keySet()) {
                service.addTags(key, raptor.tags.get(key));
            }
        }

        for (String key : raptor.values.keySet()) {
            // addValues is given a list, so each single value is wrapped in a one-element list.
            service.addValues(key, Collections.singletonList(raptor.values.get(key)));
        }

        service.send();
    }

}
