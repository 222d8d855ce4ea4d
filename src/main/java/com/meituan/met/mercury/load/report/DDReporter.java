/*
 * Filters and dispatches telemetry for the load pipeline. reportResource unpacks a resource into
 * reportBabel. reportBabel drops an event that lacks a business, event or value, or any event when
 * DDLoadHornConfig.enableReport is off. It then applies per-event percentage sampling in
 * shouldReport and hands a BabelReportTask to a background executor. Each sampled event type draws
 * from its own Random instance. The two static CIP methods work apart from the singleton: they
 * check DDLoadHornConfig.enableCIPReport, map resources into CIPSStrategy download or clean
 * records, and swallow any exception.
 */
package com.meituan.met.mercury.load.report;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPSStrategy;
import com.meituan.met.mercury.load.core.DDLoadHornConfig;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.utils.DDLogger;
import com.meituan.met.mercury.load.utils.DDUtils;
import com.meituan.met.mercury.load.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DDReporter {
    public static final int STATUS_DEFAULT = 0;
    public static final int CODE_10 = 10;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_30 = 30;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_50 = 50;
    public static final int CODE_60 = 60;
    public static final int CODE_70 = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_90 = 90;
    public static final int CODE_91 = 91;
    public static final int CODE_100 = 100;
    public static final int CODE_110 = 110;
    public static final int CODE_120 = 120;
    public static final int CODE_130 = 130;

    public static final int STATUS_UNSET = 0;
    public static final int STATUS_100 = 100;
    public static final int STATUS_101 = 101;
    public static final int STATUS_102 = 102;
    public static final int STATUS_103 = 103;
    public static final String EVENT_BUNDLE_VISIT = "DDDBundleVisit";
    public static final String EVENT_BUNDLE_FETCH = "DDDBundleFetch";
    public static final String EVENT_BUNDLE_DOWNLOAD = "DDDBundleDownload";
    public static final String EVENT_BUNDLE_UNZIP = "DDDBundleUnzip";
    public static final String EVENT_BUNDLE_DELTA_PATCH = "DDDBundleDeltaPatch";
    public static final String EVENT_BUNDLE_CLEAR = "DDDBundleClear";
    public static final String EVENT_BUNDLE_MULTI_VERSIONS_CLEAN = "DDDBundleMultiVersionsClean";
    public static final String EVENT_BUNDLE_CACHE_INVALID = "DDDBundleCacheInvalid";
    public static final String EVENT_PROCESS_LOCK_EXC = "DDDProcessLockExc";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERR_STR = "errStr";
    public static final String KEY_STRATEGY = "strategy";
    public static final String KEY_PATH = "path";
    public static final String KEY_IS_DOWNLOADER = "is_downloader";
    public static final String STRATEGY_DIFF = "diff";
    public static final String STRATEGY_XZIP = "xzip";
    public static final String STRATEGY_FULL = "full";
    public static final String STRATEGY_PRELOAD_DIFF = "preloadDiff";
    public static final String STRATEGY_PRELOAD_XZIP = "preloadXzip";
    public static final String STRATEGY_PRELOAD_FULL = "preloadFull";
    public static final String STRATEGY_PRESET = "preset";
    private static final String TAG = "DDReporter";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DDReporter instance;
    private ThreadPoolExecutor executor;
    private Random visitRandom;
    private Random clearRandom;
    private Random lockExcRandom;
    private Random multiCleanRandom;

    private DDReporter() {
        // A PriorityBlockingQueue without a comparator orders waiting tasks by their natural
        // ordering, so anything queued on this executor must be Comparable.
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
        executor = ThreadPoolUtils.newThreadPoolExecutor("DDReporter", 1, 2, 10L, TimeUnit.SECONDS, queue);
        // visitRandom is created eagerly here, while the other three generators are created on
        // first use by their randomPercent methods.
        if (null == visitRandom) {
            visitRandom = new Random();
        }
    }

    /**
     * Lazily creates the shared reporter; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static DDReporter getInstance() {
        if (instance == null) {
            synchronized (DDReporter.class) {
                if (instance == null) {
                    instance = new DDReporter();
                }
            }
        }
        return instance;
    }

    /**
     * nextDouble lies in [0, 1), so the scaled and truncated result is an integer from 0 to 99;
     * for example 0.4271 becomes 42.
     */
    private int randomPercentForMultiClean() {
        if (multiCleanRandom == null) {
            multiCleanRandom = new Random();
        }
        return (int) (multiCleanRandom.nextDouble() * 100);
    }

    /**
     * Same 0 to 99 draw as randomPercentForMultiClean, taken from the generator kept for clear
     * events.
     */
    public int randomPercentForClear() {
        if (clearRandom == null) {
            clearRandom = new Random();
        }
        return (int) (clearRandom.nextDouble() * 100);
    }

    /**
     * Same 0 to 99 draw, taken from the generator kept for process lock exception events.
     */
    public int randomPercentForLockExc() {
        if (lockExcRandom == null) {
            lockExcRandom = new Random();
        }
        return (int) (lockExcRandom.nextDouble() * 100);
    }

    /**
     * Same 0 to 99 draw, taken from the generator kept for visit events.
     */
    public int randomPercentForVisit() {
        if (visitRandom == null) {
            visitRandom = new Random();
        }
        return (int) (visitRandom.nextDouble() * 100);
    }

    /**
     * Samples some events by percentage; all other events are always reported.
     */
    public boolean shouldReport(String event) {
        // A draw from 0 to 99 passes when it is below the configured percent. With
        // visitReportPercent 5, only draws 0 to 4 pass, about 5 in 100 visits; 0 reports none, and
        // 100 or more reports every visit.
        if (TextUtils.equals(EVENT_BUNDLE_VISIT, event)) {
            return randomPercentForVisit() < DDLoadHornConfig.visitReportPercent;
        } else if (TextUtils.equals(EVENT_BUNDLE_CLEAR, event)) {
            return randomPercentForClear() < DDLoadHornConfig.clearReportPercent;
        } else if (TextUtils.equals(EVENT_PROCESS_LOCK_EXC, event)) {
            // This rate is fixed rather than configured: only a draw of 0 passes, about 1 event in
            // 100.
            return randomPercentForLockExc() < 1;
        } else if (TextUtils.equals(EVENT_BUNDLE_MULTI_VERSIONS_CLEAN, event)) {
            return randomPercentForMultiClean() < DDLoadHornConfig.multiVersionsCleanReportPercent;
        }
        // Any other event, including null, skips sampling.
        return true;
    }

    /**
     * Returns without reporting when resource is null or DDLoadHornConfig.enableReport is false. Otherwise it
     * forwards the business, name and version of the resource.
     */
    public void reportResource(DDResource resource, String event, Float value,
                               Map<String, String> customInfo) {
        if (resource == null || !DDLoadHornConfig.enableReport) {
            return;
        }
        // reportBabel repeats the enableReport check, so callers that use it directly are gated
        // the same way.
        reportBabel(resource.getBusiness(), resource.getName(), resource.getVersion(), event, value, customInfo);
    }

    public void reportBabel(String business, String name, String version,
                            String event, Float value, Map<String, String> customInfo) {
        // Name and version may be empty; only business, event and value are required.
        if (TextUtils.isEmpty(business) || TextUtils.isEmpty(event) || value == null) {
            return;
        }
        if (!DDLoadHornConfig.enableReport) {
            return;
        }
        // Sampling runs after the cheap validity checks, so the random generators only advance for
        // events that could be sent.
        if (!shouldReport(event)) {
            return;
        }
        BabelReportTask reportTask =
                new BabelReportTask(business, name, version, event, value, customInfo);
        // The report runs asynchronously, so this method returns before anything is sent. The
        // event is dropped without notice if there is no executor.
        if (executor != null) {
            executor.execute(reportTask);
        }
    }

    /**
     * 上报下载到CIP
     */
    public static void reportDownloadCIP(String downloadType, DDResource resource) {
        if (!DDLoadHornConfig.enableCIPReport) {
            return;
        }
        try {
            DDLogger.debug("reportDownloadCIP:" + downloadType);
            CIPSStrategy.SingleFileDownloadData singleFileDownloadData =
                    new CIPSStrategy.SingleFileDownloadData();
            // The record describes a single file, with the resource name as host and the version
            // as frontKey.
            singleFileDownloadData.host = resource.getName();
            singleFileDownloadData.frontKey = resource.getVersion();
            long fileSize = resource.getFileSize();
            // A resource with no positive size falls back to the length of its local file, which
            // File.length gives as 0 if the file is missing. A null resource or null path throws
            // and is swallowed by the catch below, so nothing is recorded.
            if (fileSize <= 0) {
                fileSize = new File(resource.getLocalPath()).length();
            }
            singleFileDownloadData.size = fileSize;
            List<CIPSStrategy.SingleFileDownloadData> singleFileDownloadList = new ArrayList<>();
            singleFileDownloadList.add(singleFileDownloadData);
            CIPSStrategy.DownloadData downloadData = new CIPSStrategy.DownloadData();
            downloadData.files = singleFileDownloadList;
            CIPSStrategy.recordDownload(downloadType, downloadData);
        } catch (Exception ignored) {
        }
    }

    /**
     * 上报LRU删除到CIP
     */
    public static void reportLruDeleteCIP(String lruType, long threshold,
                                          List<DDResource> deletes) {
        if (!DDLoadHornConfig.enableCIPReport) {
            return;
        }
        try {
            DDLogger.debug("reportLruDeleteCIP:" + lruType);
            // Each group's total is summed from the getFileSize values of its resources.
            long preloadSize = 0;
            long lruSize = 0;
            List<CIPSStrategy.SingleFileCleanData> preloadCleanList = new ArrayList<>();
            List<CIPSStrategy.SingleFileCleanData> lruCleanList = new ArrayList<>();
            // A null deletes list throws here and is swallowed, so no clean record is sent.
            for (DDResource resource : deletes) {
                CIPSStrategy.SingleFileCleanData singleFileCleanData =
                        new CIPSStrategy.SingleFileCleanData();
                singleFileCleanData.host = resource.getName();
                singleFileCleanData.frontKey = resource.getVersion();
                singleFileCleanData.size = resource.getFileSize();
                // Resources are split by deleteState: state 2 goes to the group tagged
                // lru_strategy 4, and any other state goes to the group tagged 5. For example,
                // sizes 10, 20 and 30 with states 2, 1 and 0 give one record with total 10 and one
                // with total 50.
                if (resource.getDeleteState() == 2) {
                    preloadCleanList.add(singleFileCleanData);
                    preloadSize += singleFileCleanData.size;
                } else {
                    lruCleanList.add(singleFileCleanData);
                    lruSize += singleFileCleanData.size;
                }
            }
            // Each group is sent in its own call, and only when DDUtils.isEmpty returns false for that
            // list.
            if (!DDUtils.isEmpty(preloadCleanList)) {
                CIPSStrategy.LRUCleanData lruCleanData = new CIPSStrategy.LRUCleanData();
                lruCleanData.totalSize = preloadSize;
                lruCleanData.removedFiles = preloadCleanList;
                lruCleanData.extra = new HashMap<>();
                lruCleanData.extra.put("lru_strategy", "4");
                CIPSStrategy.recordLruClean(lruType, lruCleanData);
            }
            if (!DDUtils.isEmpty(lruCleanList)) {
                CIPSStrategy.LRUCleanData lruCleanData = new CIPSStrategy.LRUCleanData();
                lruCleanData.totalSize = lruSize;
                lruCleanData.removedFiles = lruCleanList;
                lruCleanData.extra = new HashMap<>();
                lruCleanData.extra.put("lru_strategy", "5");
                CIPSStrategy.recordLruClean(lruType, lruCleanData);
            }
        } catch (Exception ignored) {
        }
    }
}
