/*
 * Routes logs, page statistics, metrics and PV reports to the logging and monitoring libraries it
 * imports. Each log line goes to both NovaCodeLog and LogCenter. Metric and PV reports need the
 * Context from MapFoundation.init and do nothing without it. The monitor ID is the custom value
 * set through MapFoundation.init, or else the Cat app ID.
 */
package com.sankuai.meituan.mapfoundation.datacollector;

import android.content.Context;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.CatConfig;
import com.dianping.monitor.impl.MetricMonitorService;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.sankuai.meituan.mapfoundation.base.MapFoundation;
import com.sankuai.meituan.mapfoundation.logcenter.LogCenter;
import com.sankuai.meituan.mapfoundation.mapuuid.MapUUID;

import java.util.Collections;
import java.util.Map;

/**
 * 封装日志和Cat相关接口
 */
public class DataCollector {

    /**
     * Set once at class load; the result of Statistics.isInitialized is ignored, and the call only
     * checks that it does not throw. Any Throwable, such as a class that fails to link, leaves
     * this false.
     */
    static boolean statisticsReady;

    static {
        try {
            Statistics.isInitialized();
            statisticsReady = true;
        } catch (Throwable t) {
            statisticsReady = false;
        }
    }

    public static void log(int level, Class clz, String category, String msg) {
        // NovaCodeLog always gets the error-with-tag call whatever the level; only LogCenter
        // receives the level. Category "net" and msg "timeout" reach LogCenter as "[net] timeout",
        // and a null category leaves msg unchanged.
        NovaCodeLog.logErrorWithTag(clz, category, msg);
        String showMsg = category != null ? ("[" + category + "] " + msg) : msg;
        LogCenter.log(level, showMsg);
    }


    public static void log(Class clz, String category, String msg) {
        log(6, clz, category, msg); // error级别
    }

    //上报采样率 -1代表未设置
    public static double getUnsetRate() {
        return -1;
    }

    //优先使用自定义监控ID，否则取Cat配置
    public static int getMonitorId() {
        // A custom ID of 0 or below, including the initial 0, falls back to CatConfig.getAppId.
        if(customMonitorId > 0) {
            return customMonitorId;
        }
        return CatConfig.getAppId();
    }

    public static String getPageName(String def) {
        return Statistics.getPageName(def);
    }
    public static String getPageInfoKey(Context ctx) {
        if(!statisticsReady) {
            // Without Statistics the key is the simple class name followed by the hash code, so
            // "MainActivity" with 12345 gives "MainActivity12345"; a null ctx gives "".
            return ctx == null ? "" : ctx.getClass().getSimpleName() + ctx.hashCode();
        }
        return AppUtil.generatePageInfoKey(ctx);
    }

    //上报MC数据
    public static void writeModelClick2(MetaData data) {
        if (Statistics.isInitialized()) {
            Statistics.getChannel(data.channel).writeModelClick(data.pageInfoKey,data.bid,data.valLab , data.cid);
        }
    }
    //上报MV数据
    public static void writeModelView2(MetaData data) {
        if (Statistics.isInitialized()) {
            Statistics.getChannel(data.channel).writeModelView(data.pageInfoKey,data.bid,data.valLab , data.cid);
        }
    }

    //上报monitor数据
    public static void reportMetric(int monitorId, MonitorData data) {
        // data must be non-null; nothing is sent when there are no metrics or no Context, while
        // tags are optional.
        if(data.metrics == null || data.metrics.isEmpty() || MapFoundation.getContext() == null) {
            return;
        }

        MetricMonitorService service = new MetricMonitorService(monitorId, MapFoundation.getContext());
        if(data.tags != null && !data.tags.isEmpty()) {
            for(String key : data.tags.keySet()) {
                service.addTags(key, data.tags.get(key));
            }
        }

        for(String key : data.metrics.keySet()) {
            // Each metric is sent as a one-element list, all through the single service created
            // for this call.
            service.addValues(key, Collections.singletonList(data.metrics.get(key)));
        }

        service.send();
    }

    public static void reportPv(PvData data) {
        if(data == null || MapFoundation.getContext() == null) {
            return;
        }
        BaseMonitorService service = new BaseMonitorService(MapFoundation.getContext()){

            @Override
            protected String getUnionid() {
                return MapUUID.getUnionId();
            }
        };
        service.pv4(data.time, data.command, data.network, data.tunnel, data.code, data.requestBytes, data.responseBytes,
                    data.responseTime, data.ip, data.extra, data.samplingRate);
    }

    /**
     * 0 means no custom ID was set.
     */
    private static int customMonitorId = 0;
    public static void setMonitorId(int monitorId) {
        customMonitorId = monitorId;
    }
}
