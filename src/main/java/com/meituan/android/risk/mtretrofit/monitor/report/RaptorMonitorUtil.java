/*
 * Sends monitoring events through a lazily built MonitorService whose context, app id and union id
 * come from NVGlobal. report turns the optional JSON tags into a string and calls pv4 with the
 * current time, the event name, the caller's code, the elapsed time and the caller's last value,
 * plus fixed category and type constants. The service's getCommand hook keys each request by the
 * host plus path of its URL.
 */
package com.meituan.android.risk.mtretrofit.monitor.report;

import com.dianping.monitor.MonitorService;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.nvnetwork.NVGlobal;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;

public class RaptorMonitorUtil {

    private static final String TAG = "RaptorMonitorUtil";

    /**
     * volatile so the double-checked creation in getMonitorService publishes a fully built service
     * to other threads.
     */
    private static volatile MonitorService monitorService;

    private static final int defaultType = 10;

    private static final int defaultCategory = 8;

    /**
     * 仅在 nvnetwork 已初始化时上报
     */
    public static void report(String eventName, int code, int timeSpent,
            JsonObject jsonObject, int val_cat) {
        try {
            // The service is built from NVGlobal.context() and appId(), so nothing is sent until
            // that library reports itself initialised; any failure while reporting is swallowed,
            // so monitoring never throws into the caller.
            if (!NVGlobal.isInit()) {
                return;
            }

            String tags = jsonObject == null ? null : jsonObject.toString();
            getMonitorService().pv4(System.currentTimeMillis(),
                    eventName,
                    0,
                    defaultCategory,
                    code,
                    defaultType,
                    10, timeSpent, null, tags, val_cat);
        } catch (Exception e) {
        }
    }

    public static MonitorService getMonitorService() {
        // Returns null if construction throws; report then fails inside its own try block and the
        // event is dropped.
        try {
            if (monitorService == null) {
                synchronized (RaptorMonitorUtil.class) {
                    if (monitorService == null) {
                        monitorService = new BaseMonitorService(NVGlobal.context(),
                                NVGlobal.appId()) {
                            @Override
                            public String getCommand(String url) {
                                return toCommand(url);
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
        }
        return null;
    }

    static String toCommand(String url) {
        return toHostAndPath(url);
    }

    private static String toHostAndPath(String url) {
        try {
            URL mUrl = new URL(url);
            return mUrl.getHost() + mUrl.getPath();
        } catch (MalformedURLException e) {
        }

        return "";
    }

    private static String lastUrl = "";
    private static String lastCommand = "";
}
