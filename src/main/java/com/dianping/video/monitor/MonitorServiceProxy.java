/*
 * Reports request events to a monitor service that is looked up once, when the class loads, from
 * the first INetFactory that ServiceLoader returns. getInstance creates one shared instance on
 * first call, using double-checked locking on the volatile field. reportEvent quietly does nothing
 * when the key is empty or no service was found.
 */
package com.dianping.video.monitor;

import android.text.TextUtils;

import com.sankuai.meituan.kernel.net.IMonitorService;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

/**
 * 提供监控服务
 */
public class MonitorServiceProxy {


    private static volatile MonitorServiceProxy instance;
    private static IMonitorService monitorService;

    static {
        // Any Throwable during lookup is printed and swallowed, which leaves monitorService null
        // and turns every later report into a no-op.
        try {
            List<INetFactory> netFactories = ServiceLoader.loadServices(INetFactory.class, null);
            if (null != netFactories && netFactories.size() > 0) {
                INetFactory netFactory = netFactories.get(0);
                if (null != netFactory) {
                    monitorService = netFactory.getMonitorService();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static MonitorServiceProxy getInstance() {
        if (instance == null) {
            synchronized (MonitorServiceProxy.class) {
                if (instance == null) {
                    instance = new MonitorServiceProxy();
                }
            }
        }
        return instance;
    }


    public void reportEvent(long reqStart, String key, int success, int connectTime, int retryTime, int traffic) {
        if (!TextUtils.isEmpty(key) && null != monitorService) {
            // Only the start time, key, success flag, connect time, retry count and traffic come
            // from the caller; every other argument is fixed.
            monitorService.reportRequest(reqStart, key, 0, 0, success, connectTime, retryTime, traffic, null, null, 100);
        }
    }

    private MonitorServiceProxy() {}
}
