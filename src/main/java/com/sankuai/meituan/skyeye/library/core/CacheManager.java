/*
 * Holds monitoring reports until they can be sent. While the app is in the foreground they are
 * buffered in memory; once it goes to the background they are written to CIPStorage. submitReport
 * and cacheBabelEvent feed saveReport, which picks memory or disk from the inBackground flag. The
 * ActivitySwitchMonitor callbacks flip that flag, and going to the background moves the memory set
 * to disk. flushCachedReports later drains memory and then disk on the CacheWorkHandler thread,
 * replaying Babel events directly and re-checking rules before sending other reports through
 * SnifferHelper.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.app.Application;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.aurora.ActivitySwitchMonitor;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.cipstorage.ICIPStorageHandleListener;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.singleton.ApplicationSingleton;
import com.sankuai.meituan.skyeye.library.SkyeyeConstants;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheManager extends ActivitySwitchMonitor {

    private final static String CACHE_NAME = "skyeye_cached_data";
    private final static String CACHE_KEY = "skyeye_cache_key";

    /**
     * Running total of reports handed to SnifferHelper across all flushes; printed in debug mode.
     */
    static AtomicInteger reportCount = new AtomicInteger();


    private final CIPStorageCenter storage;
    /**
     * Reports buffered while in the foreground; guarded by lock and emptied by onBackground and
     * flushCachedReports.
     */
    private final Set<ReportDataParse.ReportData> cachedReports = new HashSet<>();
    private final Object lock = new Object();
    /**
     * Volatile because the lifecycle callbacks set it while saveReport may read it on another
     * thread.
     */
    private volatile boolean inBackground = false;

    private CacheManager() {
        Application application = ApplicationSingleton.getApplication();

        // Opened once under CACHE_NAME; flushCachedReports reads and removes every entry under
        // this name.
        storage = CIPStorageCenter.instance(application,/*name*/CACHE_NAME, 2);
        // Registering here means the singleton tracks foreground and background from the first
        // getInstance call onward.
        application.registerActivityLifecycleCallbacks(this);
    }

    public static CacheManager getInstance() {
        return Sub.INSTANCE;
    }
    /**
     * Holder class: class initialization runs the constructor once, on the first getInstance call.
     */
    private static class Sub {
        public static CacheManager INSTANCE = new CacheManager();
    }

    private boolean matchRule(String type, String moment, boolean isNormalShow) {
        return MonitorRuleDelegate.getInstance().matchRule(type, moment, isNormalShow);
    }

    /**
     * Chooses the destination under lock, so the choice cannot interleave with onBackground moving
     * the memory set to disk; a report saved after backgrounding bypasses memory.
     */
    private void saveReport(final ReportDataParse.ReportData data) {
        synchronized (lock) {
            if (!inBackground) {
                if (SkyeyeCenter.debug)
                    System.out.println(SkyeyeConstants.TAG + ":在前台，保存到内存");

                cachedReports.add(data);
            } else {
                if (SkyeyeCenter.debug)
                    System.out.println(SkyeyeConstants.TAG + ":在后台，直接保存到磁盘");

                writeToStorage(data);
            }
        }
    }

    /**
     * Each report is stored under the decimal text of its hashCode(), so a hash of -42 gives the
     * key "-42". The write is asynchronous, and its result listener ignores both success and
     * failure.
     */
    private void writeToStorage(final ReportDataParse.ReportData data) {
        storage.setObjectAsync("" + data.hashCode(), data, new ICIPSerializer<ReportDataParse.ReportData>() {
            @Override
            public String serializeAsString(ReportDataParse.ReportData obj) {
                String res = "";

                try {
                    // HTML escaping is off so that characters like < and = stay literal in the
                    // stored JSON; a failure returns an empty string.
                    res = new GsonBuilder().disableHtmlEscaping().create().toJson(obj);
                } catch (Throwable e) {
                    if (SkyeyeCenter.debug)
                        System.err.println(String.format(SkyeyeConstants.TAG + ":Cache:serialize:[ReportData:%s]", res));
                }

                return res;
            }

            @Override
            public ReportDataParse.ReportData deserializeFromString(String str) {
                // Returns null when the stored text cannot be parsed.
                ReportDataParse.ReportData data = null;

                try {
                    data = new Gson().fromJson(str, ReportDataParse.ReportData.class);
                } catch (Throwable e) {
                    if (SkyeyeCenter.debug)
                        System.err.println(String.format(SkyeyeConstants.TAG + ":Cache:deserialize:[ReportData:%s]", str));
                }

                return data;
            }
        }, new ICIPStorageHandleListener<ReportDataParse.ReportData>() {
            @Override
            public void onSuccess(boolean success, String key, CIPStorageConfig config, String message, ReportDataParse.ReportData value) {
            }

            @Override
            public void onFailure(boolean success, String key, CIPStorageConfig config, String message) {
            }
        });
    }

    /**
     * Wraps a route config event for later replay: origin 1 marks it, and the map is stored as a
     * JSON string. flushCachedReports treats origin 1 as a Babel event and parses babelJson back
     * into a map.
     */
    public void cacheBabelEvent(Map data) {
        ReportDataParse.ReportData reportData = new ReportDataParse.ReportData(1/*origin: route config event*/);
        String json = new Gson().toJson(data);
        reportData.setBabelMap(json);

        // Unlike submitReport, this saves on the caller's thread.
        saveReport(reportData);
    }

    /**
     * Builds the report on the caller's thread, returns silently if buildReportData gives null,
     * and saves it on the worker thread otherwise.
     */
    public void submitReport(String uid, String type, String name, String detail, Map map, boolean isNormalShow, SkyeyeMonitorImpl.BusinessMonitorDataProviderDelegate bdp) {
        final ReportDataParse.ReportData data = ReportDataParse.buildReportData(uid, type, name, detail, map, isNormalShow, ReportDataParse.getBelong(uid, map), bdp);
        if (data == null)
            return;

        CacheWorkHandler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveReport(data);
            }
        });
    }

    @Override
    public void onBackground() {
        super.onBackground();

        // The flag is set before the move is queued. A saveReport that runs after this line writes
        // straight to disk instead of adding to the set that is being moved.
        inBackground = true;
        if (SkyeyeCenter.debug)
            System.out.println(SkyeyeConstants.TAG + ": onBackground 退到后台");

        CacheWorkHandler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (SkyeyeCenter.debug)
                    System.out.println(SkyeyeConstants.TAG + ": onBackground CacheWorkHandler");

                // Runs on the worker thread under lock, so no report can join memory between the
                // copy to disk and the clear.
                synchronized (lock) {
                    for (ReportDataParse.ReportData cacheData : cachedReports)
                        writeToStorage(cacheData);

                    cachedReports.clear();
                }
            }
        });
    }

    @Override
    public void onForeground() {
        super.onForeground();

        // Only the flag changes; reports already on disk stay there until flushCachedReports reads
        // them.
        inBackground = false;
        if (SkyeyeCenter.debug)
            System.out.println(SkyeyeConstants.TAG + ": onForeground 前台 " + cachedReports.size());
    }

    /**
     * Sends everything in memory, then everything on disk, in one queued task; the data provider
     * delegate is captured now, on the caller's thread.
     */
    public void flushCachedReports() {
        final SkyeyeMonitorImpl.BusinessMonitorDataProviderDelegate bdp = new SkyeyeMonitorImpl.BusinessMonitorDataProviderDelegate(SkyeyeCenter.getDataProvider());

        CacheWorkHandler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Lowers this worker thread's priority, and the setting stays on the single shared
                // thread for later tasks.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                Map<String, ?> configMap = null;
                try {
                    synchronized (lock) {
                        if (!cachedReports.isEmpty()) {
                            for (ReportDataParse.ReportData data : cachedReports) {

                                /*babel log*/
                                if (data.origin == 1) {
                                    Map<String, Object> data1 = new Gson().fromJson(data.babelJson, new TypeToken<Map<String, Object>>() {
                                    }.getType());
                                    Babel.log(new Log.Builder("路由降级事件监控").reportChannel("met_babel_android").tag("route_config_Event").optional(data1).build());
                                    continue;
                                }

                                /* judge whether to report case by case for the old data which maybe changed*/
                                if (shouldSkipReport(data))
                                    continue;

                                // Provider data is appended at send time, only for reports that
                                // asked for it.
                                if (data.needReportProviderData)
                                    ReportDataParse.appendProviderData(data, bdp);

                                reportCount.addAndGet(1);
                                // Reports with normal set go to reportAggregated; all others go to
                                // reportSmell.
                                if (data.normal)
                                    SnifferHelper.reportAggregated(data);
                                else
                                    SnifferHelper.reportSmell(data);
                            }
                        }
                    }
                    if (SkyeyeCenter.debug)
                        System.out.println(SkyeyeConstants.TAG + ":=========== " + reportCount.get());

                    // Disk entries are read under lock but parsed and sent outside it; each value
                    // is the JSON that writeToStorage produced.
                    synchronized (lock) {
                        configMap = storage.getAll();
                    }
                    if (configMap != null && configMap.size() > 0) {
                        for (String value : (Collection<String>) configMap.values()) {
                            ReportDataParse.ReportData data = new Gson().fromJson(value, ReportDataParse.ReportData.class);

                            /*babel log*/
                            if (data.origin == 1) {
                                Map<String, Object> data1 = new Gson().fromJson(data.babelJson, new TypeToken<Map<String, Object>>() {
                                }.getType());
                                Babel.log(new Log.Builder("路由降级事件监控").reportChannel("met_babel_android").tag("route_config_Event").optional(data1).build());
                                continue;
                            }

                            /* judge whether to report case by case for the old data which maybe changed*/
                            if (shouldSkipReport(data))
                                continue;

                            if (data.needReportProviderData)
                                ReportDataParse.appendProviderData(data, bdp);


                            reportCount.addAndGet(1);
                            if (data.normal)
                                SnifferHelper.reportAggregated(data);
                            else
                                SnifferHelper.reportSmell(data);
                        }
                        if (SkyeyeCenter.debug)
                            System.out.println(SkyeyeConstants.TAG + ":=========== " + reportCount.get());
                    }


                } catch (Throwable t) {
                } finally {
                    // This runs even if a report throws. Memory and the disk entries read in this
                    // pass are cleared, so reports not yet sent in this pass are dropped and never retried.
                    synchronized (lock) {
                        cachedReports.clear();
                        if (configMap != null) {
                            // Only keys read in this pass are removed, so entries written after
                            // getAll stay on disk for the next flush.
                            for (String key : configMap.keySet())
                                storage.remove(key);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true to drop a cached report. A report is kept when its module is
     * skyeye_data_convert or skyeye_protocol_jump, or when the other_business rule or its own
     * module's rule matches its page and normal flag. A kept report must then also pass
     * isReportAllowed. The empty first branch only falls through to that second check.
     */
    private boolean shouldSkipReport(ReportDataParse.ReportData data) {

        if(TextUtils.equals("skyeye_data_convert", data.module)
           || TextUtils.equals("skyeye_protocol_jump", data.module)
           || matchRule("other_business",data.pageName,data.normal)//其他业务
           || matchRule(data.module, data.pageName, data.normal)) {//过滤规则
        }
        else {
            if (SkyeyeCenter.isDebug())
                System.out.println(SkyeyeConstants.TAG +":notReportCache:module:" + data.module);
            return true;
        }


        if (!ReportDataParse.isReportAllowed(data)) {
            if (SkyeyeCenter.isDebug())
                System.out.println(SkyeyeConstants.TAG +":notReportCache:networkFilter:json" + data.reportJson);
            return true;
        }

        return false;
    }

}
