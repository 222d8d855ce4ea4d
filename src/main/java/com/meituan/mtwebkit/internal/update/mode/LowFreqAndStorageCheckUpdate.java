package com.meituan.mtwebkit.internal.update.mode;

import com.meituan.mtwebkit.internal.MTWebViewDownloadManager;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The low-frequency update check: once the first check of a process has started, the check is
 * allowed and run again once a day while the process lives.
 */
public class LowFreqAndStorageCheckUpdate {
    private static final long PERIOD_HOURS = 24;
    private static ScheduledExecutorService executor;

    public static synchronized void schedule() {
        if (executor != null) {
            return;
        }
        executor = Jarvis.newSingleThreadScheduledExecutor("MTWebView-LowFreqCheckUpdate");
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                MTWebViewDownloadManager.resetUpdateCheckAllowed();
                MTWebViewDownloadManager.startUpdateCheck(0, null);
            }
        }, PERIOD_HOURS, PERIOD_HOURS, TimeUnit.HOURS);
    }
}
