/*
 * Process-wide sender for MRN metrics that builds request bodies and URLs and hands all queueing
 * and sending to a MetricDataSendHelper, for which it is also the callback. The first getInstance
 * call fixes the header (platform, app version, system version, model, MRN version, env), starts
 * the helper and registers with MetricSenderBgTaskMgr. Later calls return the same instance.
 */
package com.dianping.monitor.mrn;

import android.content.Context;
import android.net.Uri;

import com.dianping.monitor.BLog;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.monitor.impl.CatConfig;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricSendCallback;
import com.dianping.monitor.metric.MetricSender2;
import com.dianping.monitor.metric.MetricSenderBgTaskMgr;
import com.dianping.monitor.metric.MetricUtils;
import com.dianping.networklog.Logan;

import java.util.ArrayList;
import java.util.List;

class MRNMetricSendManager implements MetricDataSendHelper.Callback, MetricSender2 {
    private static final String TAG = "CatMetric/Mrn";

    static boolean DEBUG = BaseMonitorService.DEBUG;

    private static final String[] LOG_TAGS = new String[]{"mrnmetrics"};

    private static final int VERSION = 1;

    private final List<String> headerInfo = new ArrayList<>();
    private final MetricDataSendHelper sendHelper;
    private static volatile MRNMetricSendManager instance;

    /**
     * Double-checked locking on the volatile field creates and starts the instance once; the
     * context, mrnVersion and env of any later call are ignored.
     */
    public static MRNMetricSendManager getInstance(Context context, String mrnVersion, String env) {
        if (instance == null) {
            synchronized (MRNMetricSendManager.class) {
                if (instance == null) {
                    instance = new MRNMetricSendManager(context, mrnVersion, env);
                    instance.start();
                }
            }
        }
        return instance;
    }

    private MRNMetricSendManager(Context context, String mrnVersion, String env) {
        // The order matches the properties MRNMetricMonitorService adds itself when the container
        // sender is off.
        headerInfo.add(UtilTools.getPlatform());
        headerInfo.add(UtilTools.getAppVersion(context));
        headerInfo.add(UtilTools.getSystemVersion());
        headerInfo.add(UtilTools.getModel());
        headerInfo.add(UtilTools.safeString(mrnVersion));
        headerInfo.add(UtilTools.safeString(env));
        sendHelper = new MetricDataSendHelper(this, true);
        MetricSenderBgTaskMgr.getInstance().register(this);
    }

    @Override
    public String buildData(List<MetricData> datas) {
        // Each body is also logged through BLog and written to Logan as type 5 (CAT_LOG) with tag
        // mrnmetrics, which Logan's tag overload sends with send type 1.
        String result = MetricUtils.buildRequestBody(headerInfo, datas);

        BLog.logInfo(TAG, "mrn metric send data: " + result);

        Logan.w(result, 5, LOG_TAGS);

        return result;
    }

    @Override
    public String buildUrl(String compressedData, String token, String url) {
        Uri.Builder builder;
        // With no url, the configured metric URL is used and v=1 is added; a given url is used as
        // is, without v. Example: url null, token null, data abc gives the metric URL plus
        // v=1&p=abc, and a token adds unionId=token after p.
        if (url == null) {
            builder = Uri.parse(CatConfig.getMetricUrl()).buildUpon();
            builder.appendQueryParameter("v", String.valueOf(VERSION));
        } else {
            builder = Uri.parse(url).buildUpon();
        }
        builder.appendQueryParameter("p", compressedData);
        if (token != null) {
            builder.appendQueryParameter("unionId", token);
        }

        String result = builder.toString();
        BLog.logInfo(TAG, "metric url: " + result);
        return result;
    }

    private void start() {
        sendHelper.start();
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
