/*
 * Sends metrics to a lazily built monitor service. reportPv forwards a command, success flag,
 * value, JSON extra and sampling code, but only once NVGlobal reports it is initialised, because
 * building the service reads NVGlobal's context and app id. The service's getCommand override maps
 * request URLs to host plus path.
 */
package com.meituan.android.risk.mapi.monitor.report;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvnetwork.NVGlobal;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;

public class RaptorMonitorUtil {
    private static final String TAG = "RaptorMonitorUtil";
    private static final int MIN_PRIORITY = 8;
    private static final int MAX_PRIORITY = 10;

    //解析url，拿host+path作为指令
    private static String getHostAndPath(String url){
        // Stays empty when the URL cannot be parsed; a URL with host h and path /a/b yields
        // "h/a/b", with query and fragment dropped.
        String host = "";
        try {
            URL uri = new URL(url);
            host = uri.getHost() + uri.getPath();
        } catch (MalformedURLException e) {
        }
        return host;
    }

    /**
     * 上报pv
     * @param isSuccess 该指标是否符合预期
     * @param command 指标名
     * @param value 上报单个指标值
     * @param code 采样率
     * @param extra 扩展参数
     */
    public static void reportPv(String command, int isSuccess, int value, JsonObject extra, int code) {
        try{
            if (NVGlobal.isInit()) {
                String msgStr = extra == null ? null : extra.toString();
                // Besides the caller's values, pv4 gets 0, 8, 10 and 10 and a null in fixed slots.
                // A null service throws here and the catch discards it, so reporting never fails
                // the caller.
                getMonitorService().pv4(System.currentTimeMillis(), command, 0, MIN_PRIORITY, isSuccess, MAX_PRIORITY, MAX_PRIORITY, value, null, msgStr, code);
            }
        }catch (Exception ignore){}
    }

    private static String defaultHost = "";
    private static String defaultPath = "";
    private static volatile MonitorService monitorService;

    public static MonitorService getMonitorService() {
        try {
            // Double-checked locking on the volatile field builds the service at most once; if
            // construction throws, null is returned and the next call tries again.
            if (monitorService == null) {
                synchronized (RaptorMonitorUtil.class){
                    if (monitorService == null) {
                        monitorService = new BaseMonitorService(NVGlobal.context(), NVGlobal.appId()) {
                            @Override
                            public String getCommand(String originUrl) {
                                return toCommand(originUrl);
                            }

                            @Override
                            protected String getUnionid() {
                                return NVGlobal.unionid();
                            }
                        };

                    }
                }
            }
            return monitorService;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    static String toCommand(String originUrl) {
        return getHostAndPath(originUrl);
    }
}
