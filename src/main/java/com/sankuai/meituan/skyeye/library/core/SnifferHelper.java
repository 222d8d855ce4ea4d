/*
 * Sends business monitoring reports through Sniffer, either at once or in batches. reportNormal
 * and reportSmell forward a ReportData straight away. When the "schedule_report" rule matches,
 * reportAggregated instead merges identical reports into countsMap by key and starts one scheduled
 * task that periodically sends each merged entry through reportNormal and then empties the map.
 * countsMap is shared between callers and the flush task, and both lock on it, so no count can be
 * added between sending and clearing.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.annotation.SuppressLint;

import com.meituan.android.common.sniffer.Sniffer;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.skyeye.library.core.ReportDataParse.ReportData;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class SnifferHelper {

    /**
     * Maps a business_module_page_type key to the first ReportData seen for it in the current
     * period; later duplicates only raise that object's weight.
     */
    private static final ConcurrentHashMap<String, ReportData> countsMap = new ConcurrentHashMap<>();

    /**
     * Created lazily by scheduleFlushTask and rebuilt only when null or shut down, so one live
     * scheduler carries the flush task.
     */
    private static ScheduledExecutorService scheduler;

    public static void reportNormal(final ReportData reportData) {
        if (SkyeyeCenter.debug) {
            System.out.println(String.format(
                    "Bussiness-Monitor:Report-Pass:normal:[module:%s],[belongpage:%s],[type:%s],[data:%s],[weight:%d]",
                    reportData.module, reportData.pageName, reportData.type, reportData.reportJson,  reportData.weight));
        }
        // The weight is passed through, so an aggregated entry reports how many times it occurred;
        // the last argument is left null.
        Sniffer.k(reportData.business,
                reportData.module,
                reportData.pageName,
                reportData.type,
                reportData.reportJson,
                reportData.weight,
                null);
    }

    /**
     * Null input is ignored. If the rule does not match, the report goes out at once with its own
     * weight.
     */
    public static void reportAggregated(ReportData reportData) {
        if (reportData == null) {
            return;
        }
        boolean match = MonitorRuleDelegate.getInstance().matchRule("schedule_report", null, false);
        if (!match) {
            reportNormal(reportData);
            return;
        }
        String countKey = buildCountKey(reportData);
        ConcurrentHashMap<String, ReportData> map = countsMap;
        // The lock makes read, increment and write atomic against the flush. Example: three
        // reports with equal keys and weight 1 leave one entry of weight 3.
        synchronized (countsMap) {
            ReportData countDatum = map.get(countKey);
            if (countDatum != null) {
                countDatum.setWeight(countDatum.weight + 1);
                // The put writes back the same object, whose weight was already changed in place.
                map.put(countKey, countDatum);
            } else {
                map.put(countKey, reportData);
            }
        }

        // Runs on every aggregated report, but only the first call, or the first after a shutdown,
        // builds a scheduler.
        scheduleFlushTask();
    }

    public static void reportSmell(ReportData reportData) {
        if (reportData == null) {
            return;
        }
        if (SkyeyeCenter.debug) {
            System.out.println(String.format(
                    "Bussiness-Monitor:Report-Pass:smell:[module:%s],[belongpage:%s],[type:%s],[data:%s]",
                    reportData.module, reportData.pageName, reportData.type, reportData.reportJson));
        }
        // Smell reports carry the describe text and a fixed count of 1 instead of the report's
        // weight.
        Sniffer.s(reportData.business,
                reportData.module,
                reportData.pageName,
                reportData.type,
                reportData.describe,
                reportData.reportJson,
                1L,
                null);
    }

    /**
     * synchronized so two concurrent first calls cannot each create a scheduler.
     */
    private static synchronized void scheduleFlushTask() {
        if (scheduler == null || scheduler.isShutdown()) {
            // The period in seconds is read once, when the scheduler is built, and serves as both
            // the initial delay and the interval, so later rule changes do not reach a running
            // task.
            final int period = MonitorRuleDelegate.getInstance().getValueOrDefault(10);
            scheduler = Jarvis.newScheduledThreadPool("skyeye_sniffer", 1);
            scheduler.scheduleAtFixedRate(new Runnable() {
                @SuppressLint("DefaultLocale")
                @Override
                public void run() {
                    if (SkyeyeCenter.debug) {
                        System.out.println(String.format("Bussiness-Monitor: executorService scheduleAtFixedRate period=%d, countsMap=%d", period, countsMap.size()));
                    }

                    // This check is done without the lock; an entry added right after it is picked
                    // up on the next tick.
                    if (countsMap.isEmpty()) {
                        return;
                    }

                    synchronized (countsMap) {
                        Iterator<Map.Entry<String, ReportData>> iterator = countsMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, ReportData> next = iterator.next();
                            reportNormal(next.getValue());
                        }
                        // No report can slip in between the last send and this clear, because
                        // reportAggregated waits on the same lock.
                        countsMap.clear();
                    }
                }
            }, (long) period, (long) period, TimeUnit.SECONDS);
        }
    }

    private static String buildCountKey(ReportData reportData) {
        // Example: business "b", module "m", page "home" and type "click" give "b_m_home_click"; a
        // null field appears as "null".
        return reportData.business + "_" + reportData.module + "_" + reportData.pageName + "_" + reportData.type;
    }
}
