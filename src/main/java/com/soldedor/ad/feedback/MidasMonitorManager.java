/*
 * Keeps four running ad counters (total, success, cache success, failed) for the whole process and
 * reports them both as a system-check event on the "ad" statistics channel and through CatMonitor.
 * Callers add amounts with updateCounts and flush with uploadCounts, which sends the totals and
 * then zeroes them. Both methods lock the one shared instance, so no update can fall between
 * reading the totals and resetting them. init must run before the CatMonitor report can happen;
 * uploadFinalFailed sends a separate event and takes no lock.
 */
package com.soldedor.ad.feedback;

import android.content.Context;

import com.dianping.codelog.NovaCodeLog;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MidasMonitorManager {
    private static volatile MidasMonitorManager sInstance;
    private CatMonitor catMonitor;
    private AtomicInteger totalCount = new AtomicInteger(0);
    private AtomicInteger successCount = new AtomicInteger(0);
    private AtomicInteger cacheSuccessCount = new AtomicInteger(0);
    private AtomicInteger failedCount = new AtomicInteger(0);
    private static final String SYSTEM_CHECK_NAME = "b_ad_midas_monitor_sc";
    private Channel channel;
    private static final String CHANNEL = "ad";

    private MidasMonitorManager() {
        channel = Statistics.getChannel(CHANNEL);
    }

    /**
     * Double-checked locking: the volatile field lets the first, unlocked check see a fully built
     * instance, and the lock stops two threads from each creating one.
     */
    public static MidasMonitorManager getInstance() {
        if (sInstance == null) {
            synchronized (MidasMonitorManager.class) {
                if (sInstance == null) {
                    sInstance = new MidasMonitorManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Zeroes each counter in place and recreates any that is null. It is only called from the
     * synchronized methods below, so it takes no lock of its own.
     */
    private void resetCounts() {
        try {
            if (totalCount != null) {
                totalCount.set(0);
            } else {
                totalCount = new AtomicInteger(0);
            }
            if (successCount != null) {
                successCount.set(0);
            } else {
                successCount = new AtomicInteger(0);
            }
            if (cacheSuccessCount != null) {
                cacheSuccessCount.set(0);
            } else {
                cacheSuccessCount = new AtomicInteger(0);
            }
            if (failedCount != null) {
                failedCount.set(0);
            } else {
                failedCount = new AtomicInteger(0);
            }
        } catch (Exception e) {
            NovaCodeLog.logErrorWithTag(MidasMonitorManager.class, "resetFailed", e.getMessage());
        }
    }

    /**
     * Creates the CatMonitor on the first call only; until then uploadCounts skips the CatMonitor
     * report.
     */
    public void init(Context context) {
        if (catMonitor != null) return;
        catMonitor = new CatMonitor(context);
    }

    /**
     * Adds each positive argument to its counter and ignores zero or negative ones, so counters
     * only grow between uploads. For example, updateCounts(0, 0, 3, 0) raises only
     * cacheSuccessCount, by 3.
     */
    public synchronized void updateCounts(int totalCount, int successCount, int cacheSuccessCount, int failedCount) {
        try {
            if (totalCount > 0) {
                this.totalCount.getAndAdd(totalCount);
            }
            if (successCount > 0) {
                this.successCount.getAndAdd(successCount);
            }
            if (cacheSuccessCount > 0) {
                this.cacheSuccessCount.getAndAdd(cacheSuccessCount);
            }
            if (failedCount > 0) {
                this.failedCount.getAndAdd(failedCount);
            }
        } catch (Exception e) {
            NovaCodeLog.logErrorWithTag(MidasMonitorManager.class, "updateFailed", e.getMessage());
            resetCounts();
        }
    }

    public synchronized void uploadCounts() {
        try {
            // Nothing is sent while all four counters are zero.
            if (totalCount.get() != 0 || successCount.get() != 0 || cacheSuccessCount.get() != 0 || failedCount.get() != 0) {
                if (channel != null) {
                    Map<String, Object> tags = new HashMap<>();
                    // Values are stored as decimal strings, so a total of 12 becomes "12".
                    tags.put("totalCount", totalCount.get() + "");
                    tags.put("successCount", successCount.get() + "");
                    tags.put("cacheSuccessCount", cacheSuccessCount.get() + "");
                    tags.put("failedCount", failedCount.get() + "");
                    channel.writeSystemCheck("", SYSTEM_CHECK_NAME, tags, null);
                }
                if (catMonitor != null) {
                    catMonitor.reportCounts(Collections.singletonList((float) totalCount.get()), Collections.singletonList((float) successCount.get()),
                            Collections.singletonList((float) cacheSuccessCount.get()), Collections.singletonList((float) failedCount.get()));
                }
                // The reset comes after both reports, so each count is sent once.
                resetCounts();
            }
        } catch (Exception e) {
            // A failure clears the counters anyway, so those counts are dropped rather than sent
            // next time.
            NovaCodeLog.logErrorWithTag(MidasMonitorManager.class, "upload_error", e.getMessage());
            resetCounts();
        }

    }

    /**
     * Sends one count as its own event under the same check name, for example the rows removed by
     * the cache cleanup. Zero is skipped, and the four counters are not touched.
     */
    public void uploadFinalFailed(int finalFailedCount) {
        try {
            if (finalFailedCount == 0) return;
            if (channel != null) {
                Map<String, Object> tags = new HashMap<>();
                tags.put("finalFailedCount", finalFailedCount + "");
                channel.writeSystemCheck("", SYSTEM_CHECK_NAME, tags, null);
            }
        } catch (Exception e) {
            NovaCodeLog.logErrorWithTag(MidasMonitorManager.class, "uploadFinalFailed", e.getMessage());
        }
    }
}
