/*
 * Records a heartbeat time for the current process in WeaklyConfigService, so the next launch can
 * tell roughly when the process last ran. The value left by the previous run is read once when the
 * singleton is built, before start overwrites it, and is exposed through getLastSurvivalTime.
 * start then writes the SntpClock time every mRecordDelay ms on scheduler 2.
 */
package com.sankuai.saas.foundation.keepalive.manager;

import androidx.annotation.IntRange;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class ProgressManager {

    private ProgressManager() {
    }

    private static class InnerHolder {
        private static final ProgressManager INSTANCE = new ProgressManager();
    }

    public static ProgressManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    private static final String SURVIVAL_FORMAT = "keepalive_process_%s_survival";
    // 记录时间间隔，1s
    private long mRecordDelay = 1000L;
    private final Runnable survivalTask = new Runnable() {
        @Override
        public void run() {
            // 执行这个任务的目的是，记录当前时间，记录的时间越密集，相对精确度越高，无法精确到ms,相差两次的时间为(mRecordDelay)
            handlerSchedulers.removeCallbacks(2, this);
            // Removing pending copies first keeps only one polling chain, even if start was called
            // more than once.
            recordSurvivalTime();
            pollingNextSurvivalTask();
        }
    };
    /**
     * The key includes the process name, so each process keeps its own timestamp.
     */
    private final String survivalKey = String.format(SURVIVAL_FORMAT, Utils.getCurrentProcessName());
    private final HandlerSchedulers handlerSchedulers = HandlerSchedulers.getInstance();
    private final long lastSurvivalTime;

    {
        // The instance initializer captures the previous run's value before start writes a new
        // one; -1 means nothing was stored.
        WeaklyConfigService configService = BundlePlatform.getService(WeaklyConfigService.class);
        lastSurvivalTime = configService.getLong(survivalKey, -1L);
    }

    public void start() {
        // The interval is read at each start, 1000 ms by default; with 5000, the stored time can
        // lag the real moment the process died by up to 5 seconds.
        mRecordDelay = BundlePlatform.getService(HornService.class).getLong("keepalive_survival_delay", 1000L);
        recordSurvivalTime();
        // 每隔 mRecordDelay 记录一次当前时间
        pollingNextSurvivalTask();
    }

    private void pollingNextSurvivalTask() {
        handlerSchedulers.postDelayed(2, survivalTask, mRecordDelay);
    }

    private void recordSurvivalTime() {
        BundlePlatform.getService(WeaklyConfigService.class).putLong(survivalKey, SntpClock.currentTimeMillis());
    }

    @IntRange(from = -1)
    public long getLastSurvivalTime() {
        return lastSurvivalTime;
    }
}
