/*
 * Decides whether each priority-2 event is reported, checking a total daily limit and a per-page
 * daily limit from remote config. Events go from handleEvent either straight to the report manager
 * or through tryReport and isReportAllowed, which bump the counts after a report. The day count
 * and per-detail map are shared between the caller's thread and background tasks: init and
 * onForeground reload them from storage, and onStop writes them back. init must run before storage
 * is read or written, and updateConfig decides whether counting and persistence happen at all.
 */
package com.meituan.metrics.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.metrics.cache.db.PageReportCountDao;
import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.config.MetricsRemoteConfigV2;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.net.report.MetricsReportManager;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricsCacheManager implements AppBus.OnForegroundListener,
        AppBus.OnStopListener {
    /**
     * Created lazily by getInstance, which uses double-checked locking on the class.
     */
    private static MetricsCacheManager instance;
    private CIPStorageCenter storageCenter;
    /**
     * Today's report count per event detail string. loadCachedCounts swaps in a whole new map, so
     * code holding the old reference keeps counting into a map that is no longer used.
     */
    private Map<String, Integer> pageReportCounts = new ConcurrentHashMap<>();
    /**
     * Reports made today across all pages, restored from storage and merged with reports made
     * while a load was pending.
     */
    private int dayReportCount = 0;
    /**
     * Set only by updateConfig. While false, events skip all counting and onStop and onForeground
     * do nothing.
     */
    private boolean limitEnabled = false;

    /**
     * Listens for foreground and stop callbacks so counts are reloaded and saved across app
     * visibility changes.
     */
    private MetricsCacheManager() {
        AppBus.getInstance().registerForegroundListener(this);
        AppBus.getInstance().registerStopListener(this);
    }

    private void tryReport(AbstractEvent event) {
        // A missing remote config blocks the report outright; it is not treated as "no limit".
        MetricsRemoteConfigV2 config = MetricsRemoteConfigManager.getInstance().getRemoteConfigV2();
        boolean canReport = config != null &&
                isReportAllowed(event, config.dayLimit, config.dayLimitPerPage,
                        dayReportCount, pageReportCounts);

        if (canReport) {
            MetricsReportManager.getInstance().report(event);
            // 上报后计数
            dayReportCount++;
            increasePageCount(pageReportCounts, event.getDetail());
        }
    }

    /**
     * When the detail is empty or "default", the per-page limit is off, or no page counts exist
     * yet, only the total limit applies; dayLimit of 0 or less means unlimited. Because an empty
     * map skips the per-page check, it only takes effect once some page has been counted.
     */
    private boolean isReportAllowed(AbstractEvent event, int dayLimit, int dayLimitPerPage, int dayCount,
                                    Map<String, Integer> pageCounts) {
        boolean canReport;
        // 页面数据未选择保存 or 默认值为default时 直接按总数上报
        if (TextUtils.isEmpty(event.getDetail()) || TextUtils.equals(event.getDetail(), "default")
                || dayLimitPerPage <= 0 || pageCounts == null || pageCounts.size() <= 0) {
            return dayLimit <= 0 || dayCount < dayLimit;
        } else {
            int pageCost = getPageCount(pageCounts, event.getDetail());
            // getPageCount returns 0 for an unseen page. With dayLimitPerPage 5 and pageCost 4
            // this allows the report; at 5 it blocks.
            canReport = pageCost < 0 || pageCost < dayLimitPerPage;

            // Both limits must pass. For example dayLimit 100 with dayCount 100 blocks, even when
            // the page is under its own limit.
            if (dayLimit > 0) {
                //总数限制
                canReport = canReport && dayCount < dayLimit;
            }
        }
        return canReport;
    }

    public static MetricsCacheManager getInstance() {
        if (instance == null) {
            synchronized (MetricsCacheManager.class) {
                if (instance == null) {
                    instance = new MetricsCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gives 0 when the detail is absent or its value is not a Number, so callers need no null
     * check.
     */
    private int getPageCount(Map<String, Integer> pageReportCounts, String detail) {
        Object data = pageReportCounts.get(detail);
        if (data instanceof Number) {
            return ((Number) data).intValue();
        } else {
            return 0;
        }
    }

    /**
     * Empty details are not counted at all. A stored negative count restarts at 1 instead of being
     * incremented.
     */
    private void increasePageCount(Map<String, Integer> pageReportCounts, String detail) {
        if (TextUtils.isEmpty(detail) || pageReportCounts == null) return;
        int count = getPageCount(pageReportCounts, detail);
        if (count >= 0) {
            pageReportCounts.put(detail, count + 1);
        } else {
            pageReportCounts.put(detail, 1);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (!limitEnabled) return;
        // Saves only when there is something to keep, so a day with no reports leaves storage
        // untouched.
        if (pageReportCounts != null && (pageReportCounts.size() > 0 || dayReportCount > 0)) {
            // The write runs on a background task and reads the fields when it runs, not when it
            // was queued.
            ThreadManager.getInstance().execute(new Task() {
                @Override
                public void doRun() {
                    PageReportCountDao.saveCounts(PageReportCountDao.RECORD_KEY_PREFIX, pageReportCounts, storageCenter);
                    PageReportCountDao.saveDayCount(PageReportCountDao.COUNT_KEY, dayReportCount, storageCenter);
                }
            });
        }
    }

    public void handleEvent(AbstractEvent event) {
        // Only reportable events with priority 2 go further; all others are dropped here without
        // reporting.
        if (event == null || !event.isReportable()) return;

        if (event.priority == 2) {
            if (!limitEnabled) {
                reportDirectly(event);
            } else {
                tryReport(event);
            }
        }
    }

    public String getString(String key, String defaultValue) {
        // Before init has created the storage, or for an empty key, the default is returned.
        if (TextUtils.isEmpty(key) || storageCenter == null) {
            return defaultValue;
        } else {
            return storageCenter.getString(key, defaultValue);
        }
    }

    @Override
    public void onForeground() {
        if (!limitEnabled) return;
        // Reloads only when the map is empty, so counts already in memory are not overwritten when
        // the app returns to the foreground.
        if (pageReportCounts == null || pageReportCounts.size() == 0) {
            loadCachedCounts();
        }
    }

    /**
     * Opens the "metrics_cache" storage, then on a background task reloads today's counts and
     * deletes earlier days' page records. loadCachedCounts queues its own task, so the
     * stale-record cleanup may run before the counts are in.
     */
    public void init(Context context) {
        storageCenter = CIPStorageCenter.instance(context, "metrics_cache", 2);
        ThreadManager.getInstance().execute(new Task() {
            @Override
            public void doRun() {
                loadCachedCounts();
                PageReportCountDao.clearStaleRecords(storageCenter);
            }
        });
    }

    public void putString(String key, String value) {
        // Writes are silently dropped before init or for an empty key.
        if (TextUtils.isEmpty(key) || storageCenter == null) {
            return;
        } else {
            storageCenter.setString(key, value);
        }
    }

    private void reportDirectly(AbstractEvent event) {
        MetricsReportManager.getInstance().report(event);
    }

    /**
     * Reloads stored counts and adds back reports made between queuing and running. Example: page
     * A is 2 and the day count is 3 at queue time. Two more A reports make them 4 and 5. Storage
     * holds A=7 and day 10, so the result is A=9 and day 12. With nothing stored, the copy A=2
     * plus delta 2 gives 4.
     */
    private void loadCachedCounts() {
        // Counts at queue time, so reports made before the load completes are added back.
        final int dayCountAtQueue = dayReportCount;
        final Map<String, Integer> pageCountsAtQueue = pageReportCounts == null
                ? new HashMap<String, Integer>() : new HashMap<String, Integer>(pageReportCounts);
        ThreadManager.getInstance().execute(new Task() {
            @Override
            public void doRun() {
                // A copy of the queue-time counts is passed as the fallback. It is kept when nothing is
                // stored for today or the stored JSON parses to null.
                Map<String, Integer> loaded = PageReportCountDao.loadCounts(PageReportCountDao.RECORD_KEY_PREFIX, storageCenter,
                        new ConcurrentHashMap<String, Integer>(pageCountsAtQueue));
                if (loaded != null && pageReportCounts != null) {
                    // Only positive deltas are added, so a page counted only in memory before the
                    // load is added to whatever storage holds for it.
                    for (Map.Entry<String, Integer> entry : pageReportCounts.entrySet()) {
                        int delta = getPageCount(pageReportCounts, entry.getKey()) - getPageCount(pageCountsAtQueue, entry.getKey());
                        if (delta > 0) {
                            loaded.put(entry.getKey(), Math.max(getPageCount(loaded, entry.getKey()), 0) + delta);
                        }
                    }
                }
                int dayDelta = dayReportCount - dayCountAtQueue;
                pageReportCounts = loaded;
                // Stored day count plus reports made since the load was queued; a negative delta
                // counts as zero.
                dayReportCount = PageReportCountDao.getDayCount(PageReportCountDao.COUNT_KEY, storageCenter) + Math.max(dayDelta, 0);
            }
        });
    }

    public void updateConfig(MetricsRemoteConfigV2 config) {
        // Limiting is on when either the per-page or the total limit is positive.
        limitEnabled = config != null && (config.dayLimitPerPage > 0 || config.dayLimit > 0);
    }
}
