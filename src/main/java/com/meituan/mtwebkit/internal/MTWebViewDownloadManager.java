/*
 * Runs the MTWebView update check at most once until re-armed. The first call to startUpdateCheck
 * clears a static flag, submits MTWebViewManager.runUpdateCheck to the shared pool and schedules
 * LowFreqAndStorageCheckUpdate. Later calls do nothing until resetUpdateCheckAllowed sets the flag
 * back.
 */
package com.meituan.mtwebkit.internal;

import com.meituan.mtwebkit.internal.update.mode.LowFreqAndStorageCheckUpdate;

/**
 * 管理MTWebView Update任务的类.
 * 更新检查只会执行一次，直到标记被重置为true.
 */
public class MTWebViewDownloadManager {
    private static boolean sUpdateCheckAllowed = true;

    public static void startUpdateCheck(final int preloadType, final MTWebViewManager.LoadedCallback<Boolean> callback) {
        if (sUpdateCheckAllowed) {
            // The flag is cleared before the task is submitted, so a second call made while the
            // check is still running is skipped.
            sUpdateCheckAllowed = false;
            /**
             * 放到线程池里面执行
             */
            MTWebViewExecutors.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    MTWebViewManager.runUpdateCheck(preloadType, callback);
                }
            });
            LowFreqAndStorageCheckUpdate.schedule();
        }
    }

    public static boolean isUpdateCheckAllowed() {
        return sUpdateCheckAllowed;
    }

    public static void resetUpdateCheckAllowed() {
        sUpdateCheckAllowed = true;
    }
}
