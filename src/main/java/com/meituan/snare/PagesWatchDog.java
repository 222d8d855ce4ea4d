/*
 * Debounces saving of the user's recent page trail: each schedule call queues a write one second
 * later on a single-thread executor, and only the most recently queued task actually writes. The
 * write replaces the current pages file with the recent user actions followed by the current page
 * tag, and hands the same text to ExitInfoManager. readReport reads such a file back by path, and
 * cleanOldFiles deletes pages files other than the current one and those related to the given
 * tombstones.
 */
package com.meituan.snare;

import android.os.SystemClock;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.exitinfo.ExitInfoManager;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.FileUtils;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PagesWatchDog {

    private static final String TAG = "PagesWatchDog";

    private static final int DELAY_MILLIS = 1000;

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and class initialisation
     * yields one shared instance across threads.
     */
    private static class Inner {
        private static final PagesWatchDog INSTANCE = new PagesWatchDog();
    }

    /**
     * Deadline of the newest schedule call; each earlier queued task compares its own deadline
     * against it and returns if they differ.
     */
    private long lastScheduledTime;

    private ScheduledExecutorService executor = Jarvis.newSingleThreadScheduledExecutor("snare-pages");

    private volatile boolean running = false;

    private PagesWatchDog() {

    }

    public static PagesWatchDog getInstance() {
        return Inner.INSTANCE;
    }

    private void writeReport() throws Exception {
        String reportPath = FileManager.getInstance().getPagesFilePath(null);
        String lastEnterPages = UserActionsProvider.getInstance().getUserActions(false);
        String lastPVCID = UserActionsProvider.getInstance().getCurrentPageTag();
        // The page tag is appended with no separator, so a trail T and a tag P give the text TP.
        String data = lastEnterPages + lastPVCID;
        FileUtils.writeStringToFile(new File(reportPath), data, false);
        ExitInfoManager.getInstance().saveLastPageInfo(data, UserActionsProvider.getInstance().getCurrentPageTag());
    }

    /**
     * With an empty tombstone array the inner loop never runs, so every pages file except the
     * current one is deleted.
     */
    void cleanOldFiles(Tombstone[] files) {
        File[] urls = FileManager.getInstance().listPagesFiles();
        if (urls == null || urls.length == 0) {
            return;
        }
        for (Tombstone tombstone : files) {
            for (int i = 0; i < urls.length; i++) {
                File f = urls[i];
                if (f == null) {
                    continue;
                }
                // Setting a slot to null marks that file as kept for the delete pass below.
                if (FileManager.getInstance().isRelated(tombstone.path, f.getAbsolutePath())) {
                    // 与Tombstone文件相关，不应该删除
                    urls[i] = null;
                }
                // dog文件要用的，所以最新的不要删
                if (f.getAbsolutePath().contains(FileManager.getInstance().getPagesFilePath(null))) {
                    urls[i] = null;
                }
            }
        }
        // Any slot still set here is deleted, with the current-file path checked again before
        // deleting.
        for (File f : urls) {
            if (f != null && !f.getAbsolutePath().contains(FileManager.getInstance().getPagesFilePath(null))) {
                FileManager.getInstance().deleteFile(f.getAbsolutePath());
            }
        }
    }

    /**
     * Returns "" for a null path or a missing file, so callers always get a string.
     */
    public String readReport(String path) {
        if (path == null) {
            return "";
        }
        File f = new File(FileManager.getInstance().getPagesFilePath(path));
        if (f.exists()) {
            return FileUtils.readString(f);
        }
        return "";
    }

    public void schedule() {
        // The deadline also acts as a token: calls at 0 ms and 300 ms set it to 1000 and then
        // 1300, so the first task sees a mismatch and only the second writes.
        final long scheduledTime = lastScheduledTime = SystemClock.elapsedRealtime() + DELAY_MILLIS;
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // only the most recently scheduled run writes the report
                if (scheduledTime != lastScheduledTime) {
                    return;
                }
                if (running) {
                    return;
                }
                running = true;
                try {
                    writeReport();
                } catch (Exception e) {
                    Logger.getLogger().error(TAG, e);
                } finally {
                    running = false;
                }
            }
        }, DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

}
