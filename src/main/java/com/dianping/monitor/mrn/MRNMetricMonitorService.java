/*
 * Metric monitor for MRN pages that forwards every call to one wrapped MetricMonitorService, and
 * returns itself from the add methods so calls can be chained.
 * CatGlobalConfig.useContainerMetricSender() decides at construction which sender the wrapped
 * service uses. With the flag on, it is the shared MRN sender, which carries device and version
 * info in its own request header. With it off, it is the general MetricSendManager, and the same
 * six fields are added to this monitor as properties instead.
 */
package com.dianping.monitor.mrn;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.monitor.CatGlobalConfig;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.monitor.impl.MetricSendManager;
import com.dianping.monitor.impl.MetricSendNow;
import com.dianping.monitor.metric.MetricSendCallback;

import java.util.List;

public class MRNMetricMonitorService implements MetricMonitor, MetricSendNow {
    private MetricMonitorService monitorService;

    public MRNMetricMonitorService(int service, Context context, String jsHandle, String mrnVersion, String env) {
        // The container flag is read here and again below, and both reads need to agree so the
        // device fields go out once, either in the sender header or as properties. The mrnVersion
        // and env given here only matter on the first MRNMetricSendManager.getInstance call.
        monitorService = new MetricMonitorService(service, context, jsHandle, CatGlobalConfig.useContainerMetricSender() ? MRNMetricSendManager.getInstance(context, mrnVersion, env) : MetricSendManager.getInstance(context));
        if (!CatGlobalConfig.useContainerMetricSender()) {
            // These calls go through addProperty, which uses monitorService, so they must stay
            // after its assignment; version and env pass through UtilTools.safeString just as in
            // the MRN sender header.
            addProperty("platform", UtilTools.getPlatform());
            addProperty("app_version", UtilTools.getAppVersion(context));
            addProperty("system_version", UtilTools.getSystemVersion());
            addProperty("model", UtilTools.getModel());
            addProperty("mrn_version", UtilTools.safeString(mrnVersion));
            addProperty("env", UtilTools.safeString(env));
        }
    }

    @Override
    public void start() {
        monitorService.start();
    }

    @Override
    public void send(@NonNull Object data, MetricSendCallback callback) {
        monitorService.send(data, callback);
    }

    @Override
    public MetricMonitor addValues(String category, List<Float> values) {
        monitorService.addValues(category, values);
        return this;
    }

    @Override
    public MetricMonitor addTag(String key) {
        monitorService.addTag(key);
        return this;
    }

    @Override
    public MetricMonitor addProperty(String name, String value) {
        monitorService.addProperty(name, value);
        return this;
    }

    @Override
    public void sendWithLimit(int limitCount, MetricSendCallback callback) {
        monitorService.sendWithLimit(limitCount, callback);
    }

    @Override
    public void sendNow(MetricSendCallback callback) {
        monitorService.sendNow(callback);
    }

    @Override
    public void recordCount(String id, Float... values) {
        monitorService.recordCount(id, values);
    }

    @Override
    public void recordTiming(String id, Float... values) {
        monitorService.recordTiming(id, values);
    }

    @Override
    public void recordValue(String id, Float... values) {
        monitorService.recordValue(id, values);
    }
}
