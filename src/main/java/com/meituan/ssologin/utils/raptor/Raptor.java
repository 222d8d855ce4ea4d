/*
 * Sends performance metrics. init stores the application context and env that every later report
 * reads; before init runs, both are null. Each value report builds a new MetricMonitorService,
 * adds the common device tags and any caller tags, adds one value under the key and sends it.
 * reportPv goes through the NVGlobal monitor service instead and drops any failure.
 */
package com.meituan.ssologin.utils.raptor;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.dianping.monitor.impl.MetricMonitorService;
import com.dianping.nvnetwork.NVGlobal;
import com.meituan.ssologin.SdkInfo;
import com.meituan.ssologin.utils.Utils;
import com.sankuai.common.utils.NetWorkUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Raptor性能上报工具类
 */
public class Raptor {

    private static String env;
    private static Context appContext;

    public static final void init(Context context, String env) {
        // Stores the application context rather than the passed one, so this static field does not
        // hold on to an Activity.
        appContext = context.getApplicationContext();
        Raptor.env = env;
    }

    private static MetricMonitorService createMonitorService(Map<String, String> tags) {

        int protocol = SdkInfo.getInstance().getProtocolVersion();
        MetricMonitorService monitorService = new MetricMonitorService(protocol, appContext);
        addCommonTags(monitorService);

        // Caller tags are added after the common ones. With null tags, only the common set is
        // sent.
        if (tags != null) {
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                monitorService.addTags(entry.getKey(), entry.getValue());
            }
        }
        return monitorService;
    }

    static void addCommonTags(MetricMonitorService monitorService) {

        monitorService.addTags("platform", "android");

        String version = Utils.getVersionNameWithCode(appContext);
        monitorService.addTags("app_version", version);

        String osVersion = Build.VERSION.RELEASE;
        monitorService.addTags("sys_version", osVersion);

        // 手机型号
        String phoneModel = Build.MODEL;
        monitorService.addTags("model", phoneModel);

        monitorService.addTags("cityName", "beijing");

        monitorService.addTags("env", env);

        // The network type is worked out again on every report, so it reflects the connection at
        // send time.
        monitorService.addTags("network_type", getNetworkType(appContext));
    }


    /**
     * 统计接口耗时
     *
     * @param urlPath 接口地址标识，可以是接口地址，也可以是命令标识
     * @param statusCode 响应状态码
     * @param startTime 开始时间（SystemClock.uptimeMillis()），单位：毫秒
     */
    public static void reportPv(String urlPath, int statusCode, long startTime) {
        try {
            // The status code is shifted by 10000, so a 200 is sent as 10200. Elapsed time is
            // current uptime minus startTime, cast to int. Any exception is swallowed so reporting
            // cannot disturb the caller.
            NVGlobal.monitorService().pv4(0L, urlPath, 0, 0, statusCode + 10000, 0, 0, (int) (SystemClock.uptimeMillis() - startTime), null, null);
        } catch (Exception e) { }
    }

    /**
     *
     * @param value 值
     */
    public static void reportValue(String key, float value){
        MetricMonitorService monitorService = createMonitorService(null);
        // The float value is wrapped as a one-element list and sent with only the common tags.
        monitorService.addValues(key, Collections.singletonList(value)).send();
    }

    /**
     *
     * @param value 值
     * @param tags 自定义tag
     */
    public static void reportValueWithTags(String key, float value, Map<String, String> tags){
        MetricMonitorService monitorService = createMonitorService(tags);
        monitorService.addValues(key, Collections.singletonList(value)).send();
    }

    /**
     * 获取当前网络类型
     */
    static String getNetworkType(Context context) {
        String strNetworkType;
        // Maps the NetWorkUtils type to a label: -1 means no network, 0 Wi-Fi, 1 and 2 both 2G, 3
        // is 3G, 4 is 4G, and any other value is unknown.
        int netConnType = NetWorkUtils.getNetworkType(context);
        switch (netConnType) {
            case -1:
                strNetworkType = "无网络";
                break;
            case 0:
                strNetworkType = "WIFI";
                break;
            case 1:
            case 2:
                strNetworkType = "2G";
                break;
            case 3:
                strNetworkType = "3G";
                break;
            case 4:
                strNetworkType = "4G";
                break;
            default:
                strNetworkType = "未知网络";
                break;
        }
        return strNetworkType;
    }

}
