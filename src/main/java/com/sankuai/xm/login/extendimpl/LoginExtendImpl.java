/*
 * Supplies the SDK's extension points, mostly by returning shared singleton instances for the
 * platform helper, logger, local config, thread-pool scheduler, HTTP scheduler and online config.
 * The data reporter is different: each call builds a new stateless anonymous object. It passes CAT
 * records, events and messages to the monitor utilities, and traffic sizes to the traffic
 * statistics context. reportEventImmediately stamps the event map and then reports it on the
 * thread pool instead of the caller's thread.
 */
package com.sankuai.xm.login.extendimpl;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.extendimpl.PlatformHelperImpl;
import com.sankuai.xm.base.hornconfig.HornSDK;
import com.sankuai.xm.extend.IDataReporter;
import com.sankuai.xm.extend.IExtendProvider;
import com.sankuai.xm.extend.ILocalConfig;
import com.sankuai.xm.extend.ILogger;
import com.sankuai.xm.extend.IOnlineConfig;
import com.sankuai.xm.extend.IPlatformHelper;
import com.sankuai.xm.log.MLogImpl;
import com.sankuai.xm.monitor.MonitorSDKUtils;
import com.sankuai.xm.monitor.cat.CATInfo;
import com.sankuai.xm.monitor.cat.CatMonitorManager;
import com.sankuai.xm.monitor.statistics.TrafficStatisticsContext;
import com.sankuai.xm.network.Scheduler;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.threadpool.BaseScheduler;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.HashMap;
import java.util.Map;

public class LoginExtendImpl implements IExtendProvider {

    @Override
    public IPlatformHelper getPlatformHelper() {
        return PlatformHelperImpl.getInstance();
    }

    @Override
    public ILogger getLogger() {
        return MLogImpl.getInstance();
    }

    @Override
    public ILocalConfig getLocalConfig() {
        return ElephantSharedPreference.getInstance();
    }

    @Override
    public BaseScheduler getBaseScheduler() {
        return ThreadPoolScheduler.getInstance();
    }

    @Override
    public IDataReporter getDataReporter() {
        // A new reporter object is returned on every call, so two calls never give the same
        // instance, though all of them forward to the same shared monitors.
        return new IDataReporter() {
            @Override
            public void reportCat(CATInfo catInfo) {
                CatMonitorManager.getInstance().report(catInfo);
            }

            @Override
            public void reportEvent(final String eventName, Map<String, Object> map) {
                MonitorSDKUtils.reportEvent(eventName, map);
            }

            @Override
            public void reportMessage(String s) {
                MonitorSDKUtils.reportMessage(s);
            }

            @Override
            public void reportEventImmediately(final String eventName, Map<String, Object> map) {
                // A null map is replaced so the timestamp has somewhere to go; a non-null map is
                // changed in place, so the caller's own map gains the ts_preset entry.
                if (map == null) {
                    map = new HashMap<>();
                }
                // The time is taken here on the caller's thread, so it marks when the event was
                // requested rather than when the pool gets to run it.
                map.put("ts_preset", System.currentTimeMillis());
                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final variables, and map may have been reassigned above.
                final Map<String, Object> eventMap = map;
                ThreadPoolScheduler.getInstance().execute(22, new Runnable() {
                    @Override
                    public void run() {
                        // Calls reportEvent on this same reporter, so the deferred event goes
                        // through MonitorSDKUtils.reportEvent like any other event.
                        reportEvent(eventName, eventMap);
                    }
                });
            }

            @Override
            public void reportLongValues(long downloadSize, long uploadSize) {
                TrafficStatisticsContext.getInstance().addTraffic(downloadSize, uploadSize);
            }
        };
    }

    @Override
    public Scheduler getScheduler() {
        return HttpScheduler.getInstance();
    }

    @Override
    public IOnlineConfig getOnlineConfig() {
        return HornSDK.getInstance();
    }
}
