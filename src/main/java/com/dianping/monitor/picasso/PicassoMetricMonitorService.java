/*
 * Picasso counterpart of the MRN metric monitor: every MetricMonitor and MetricSendNow call is
 * forwarded to one wrapped MetricMonitorService, and the add methods return this monitor so calls
 * chain. The wrapped service always sends through PicassoMetricSendManager, with no configuration
 * switch and no device properties added here.
 */
package com.dianping.monitor.picasso;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.monitor.impl.MetricSendNow;
import com.dianping.monitor.metric.MetricSendCallback;

import java.util.List;

public class PicassoMetricMonitorService implements MetricMonitor, MetricSendNow {
    private final MetricMonitorService monitorService;

    public PicassoMetricMonitorService(int service, Context context, String jsHandle, String versionName, String env) {
        // The version name and env reach only PicassoMetricSendManager.getInstance; service,
        // context and jsHandle go to MetricMonitorService.
        monitorService = new MetricMonitorService(service, context, jsHandle, PicassoMetricSendManager.getInstance(context, versionName, env));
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
        // Returning this wrapper rather than the inner service keeps a chained call going through
        // the forwarding methods.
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
