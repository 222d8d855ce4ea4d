/*
 * Builds one process-wide sender on first use and hands all metric work to a MetricDataSendHelper
 * that calls back into it. The constructor fills headerInfo in a fixed order, creates the helper
 * with this object as its callback and registers with the background task manager; getInstance
 * then starts the helper. When sending, the helper asks buildData for the body, made from the
 * header and the batch, and buildUrl for the address. add, send, flush and pendingCount pass
 * straight through to the helper.
 */
package com.dianping.monitor.picasso;

import android.content.Context;
import android.net.Uri;

import com.dianping.monitor.BLog;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.impl.CatConfig;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricSendCallback;
import com.dianping.monitor.metric.MetricSender2;
import com.dianping.monitor.metric.MetricSenderBgTaskMgr;
import com.dianping.monitor.metric.MetricUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide sender for Picasso metrics, as the MRN one: request bodies carry a fixed device
 * header (platform, app version, system version, model, Picasso version, env).
 */
class PicassoMetricSendManager implements MetricDataSendHelper.Callback, MetricSender2 {
    private static final String TAG = "CatMetric/Picasso";

    private static final int VERSION = 1;

    private final List<String> headerInfo = new ArrayList<>();
    private final MetricDataSendHelper sendHelper;
    /**
     * Volatile, so the unlocked first check in getInstance never sees a half-built instance.
     */
    private static volatile PicassoMetricSendManager instance;

    /**
     * Only the first call's context, version and env are used.
     */
    public static PicassoMetricSendManager getInstance(Context context, String versionName, String env) {
        if (instance == null) {
            synchronized (PicassoMetricSendManager.class) {
                if (instance == null) {
                    instance = new PicassoMetricSendManager(context, versionName, env);
                    // Started inside the lock, so only once, and after the constructor has filled
                    // the header the helper's callbacks read.
                    instance.sendHelper.start();
                }
            }
        }
        return instance;
    }

    private PicassoMetricSendManager(Context context, String versionName, String env) {
        // These six entries reach MetricUtils in this order, so reordering them changes the
        // request body.
        headerInfo.add(UtilTools.getPlatform());
        headerInfo.add(UtilTools.getAppVersion(context));
        headerInfo.add(UtilTools.getSystemVersion());
        headerInfo.add(UtilTools.getModel());
        headerInfo.add(UtilTools.safeString(versionName));
        headerInfo.add(UtilTools.safeString(env));
        sendHelper = new MetricDataSendHelper(this, true);
        MetricSenderBgTaskMgr.getInstance().register(this);
    }

    @Override
    public String buildData(List<MetricData> datas) {
        String result = MetricUtils.buildRequestBody(headerInfo, datas);
        BLog.logInfo(TAG, "picasso metric send data: " + result);
        return result;
    }

    @Override
    public String buildUrl(String compressedData, String token, String url) {
        Uri.Builder builder;
        // With no url, the default metric URL gets v=1; a given url keeps its own query and gets
        // no v. For example, a null url, data "abc" and token "t" give the metric URL with
        // ?v=1&p=abc&unionId=t.
        if (url == null) {
            builder = Uri.parse(CatConfig.getMetricUrl()).buildUpon();
            builder.appendQueryParameter("v", String.valueOf(VERSION));
        } else {
            builder = Uri.parse(url).buildUpon();
        }
        builder.appendQueryParameter("p", compressedData);
        // A null token leaves unionId out.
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
