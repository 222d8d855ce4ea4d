/*
 * Accumulates counts of lost link events per link type and sends them out either at once or on a
 * fixed timer. Real-time counts go straight to reportLink. Periodic counts are queued onto a
 * single-threaded scheduled executor, which adds them to a per-type running total in DataBoard and
 * remembers the type in collectedKeys. The same executor runs the timed task that reads each
 * remembered total, reports it and resets it to zero, so collection and reporting never overlap.
 * The instance, and with it the timer, is created on the first getInstance call.
 */
package com.meituan.banma.matrix.wifi.link.monitor;

import androidx.annotation.NonNull;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.databoard.DataBoard;
import com.meituan.banma.matrix.wifi.config.MatrixConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LinkMonitor {

    private static final String TAG = "LinkMonitor";
    private static final String IOT_LINK_COLLECT = "iotLinkCollect";
    private static final String IOT_LINK_REPORT = "iotLinkReport";
    private static final String LINK_TYPE_KEY = "linkType";
    private static final String COLLECT_TYPE_PREFIX = "link_collect_type_";
    public static final String EXPIRED_LOSS_KEY = "iotLinkExpiredLoss";
	public static final String PAUSE_TIME_KEY = "iotLinkPauseTime";
    private final Set<String> collectedKeys = new HashSet<>();
    /**
     * One named thread runs both the queued collect actions and the periodic report, so they
     * execute one after another in submission order.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            LogUtils.logDebug(TAG, "iot link monitor create thread");
            return new Thread(r, "iot_link_monitor");
        }
    });

    public void collect(String linkType, int lossLink, boolean isRealTime) {
        // Only zero is dropped here; a negative count passes this check, and reportLink then drops
        // anything at or below zero.
        if (lossLink == 0 || isEnabled()) {
            return;
        }
        if (isRealTime) {
            reportLink(IOT_LINK_COLLECT, linkType, lossLink);
        } else {
            executor.execute(new LinkPeriodCollectAction(linkType, lossLink));
        }
    }

    public void report(String linkType, int lossLink) {
        if (lossLink <= 0 || isEnabled()) {
            return;
        }
        reportLink(IOT_LINK_REPORT, linkType, lossLink);
    }

    // 启动定时任务，周期性上报一次
    private LinkMonitor() {
        int reportTime = MatrixConfig.maxQueueSize;
        // maxQueueSize is read once, at construction, and used as both the first delay and the
        // period in minutes; for example, 5 gives reports at 5, 10 and 15 minutes.
        executor.scheduleAtFixedRate(new LinkPeriodCollectReportAction(), reportTime, reportTime, TimeUnit.MINUTES);
    }

    public static LinkMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean isEnabled() {
        // True whenever cacheEnabled holds anything other than 1, and each entry point returns
        // early when it is true.
        return MatrixConfig.cacheEnabled != 1;
    }

    public void reportLink(String commandType, String linkType, int lossLink) {
        if (lossLink <= 0 || isEnabled()) {
            return;
        }
    }

    // 收集定时任务
    public class LinkPeriodCollectAction implements Runnable {
        private String linkType;
        private int lossLink;

        public LinkPeriodCollectAction(String linkType, int lossLink) {
            this.linkType = linkType;
            this.lossLink = lossLink;
        }

        @Override
        public void run() {
            if (!collectedKeys.contains(linkType)) {
                collectedKeys.add(linkType);
            }
            int collectCount = DataBoard.getInstance().getInt(COLLECT_TYPE_PREFIX + linkType, 0);
            // Read-modify-write of the stored total: with 3 already stored and a loss of 2, it
            // stores 5.
            DataBoard.getInstance().put(COLLECT_TYPE_PREFIX + linkType, collectCount + lossLink);
        }
    }

    /* 周期性上报数据 */
    public class LinkPeriodCollectReportAction implements Runnable {
        @Override
        public void run() {
            for (String key : collectedKeys) {
                int total = DataBoard.getInstance().getInt(COLLECT_TYPE_PREFIX + key, 0);
                reportLink(IOT_LINK_COLLECT, key, total);
                // Keys stay in collectedKeys after the reset, so an idle type reads 0 in the next
                // cycle, which reportLink ignores.
                DataBoard.getInstance().put(COLLECT_TYPE_PREFIX + key, 0);
            }
        }
    }

    private static class SingletonHolder {
        private static final LinkMonitor INSTANCE = new LinkMonitor();
    }
}
