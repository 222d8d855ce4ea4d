// Stand-in for the monitoring SDK's shared metric sender: one per process, sending to the metric url.
package com.dianping.monitor.impl;

import android.content.Context;
import android.net.Uri;

import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricSendCallback;
import com.dianping.monitor.metric.MetricSender2;
import com.dianping.monitor.metric.MetricUtils;

import java.util.Collections;
import java.util.List;

/**
 * One instance per process, created lazily with double-checked locking on the volatile field and
 * ignoring the context; every call goes to a started asynchronous send helper, which calls back
 * here for the body and url.
 */
public final class MetricSendManager implements MetricSender2, MetricDataSendHelper.Callback {
    private static volatile MetricSendManager instance;

    private final MetricDataSendHelper sendHelper = new MetricDataSendHelper(this, true);

    private MetricSendManager() {
        sendHelper.start();
    }

    public static MetricSendManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MetricSendManager.class) {
                if (instance == null) {
                    instance = new MetricSendManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String buildData(List<MetricData> datas) {
        return MetricUtils.buildRequestBody(Collections.<String>emptyList(), datas);
    }

    @Override
    public String buildUrl(String compressedData, String token, String url) {
        Uri.Builder builder = Uri.parse(url == null ? CatConfig.getMetricUrl() : url).buildUpon();
        builder.appendQueryParameter("p", compressedData);
        if (token != null) {
            builder.appendQueryParameter("unionId", token);
        }
        return builder.toString();
    }

    @Override
    public int pendingCount(String checkUrl) {
        return sendHelper.pendingCount(checkUrl);
    }

    @Override
    public void add(MetricData data) {
        sendHelper.add(data);
    }

    @Override
    public void send(MetricData newData, MetricSendCallback callback) {
        sendHelper.send(newData, callback);
    }

    @Override
    public void flush() {
        sendHelper.flush();
    }
}
