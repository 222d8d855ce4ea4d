/*
 * Builds a download progress event from byte counts and dispatches it through the MsiContext, at
 * most once per 100 ms unless the transfer is done. ProgressResponseBody calls updateProgress on
 * each read, and the only state kept between calls is the time of the last dispatch.
 */
package com.meituan.msi.util;

import android.content.Context;
import android.os.SystemClock;

import com.meituan.msi.bean.DownloadProgressUpdateEvent;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.log.ApiLog;

public class DownloadProgressListener {
    private final String taskType;
    private final String taskId;
    private long lastUpdateTime;

    public DownloadProgressListener(String taskType, String taskId, Context context) {
        this.taskType = taskType;
        this.taskId = taskId;
    }

    void updateProgress(long totalBytesReceived, long totalBytesExpectedToReceive, boolean done, MsiContext msiContext) {
        // Without a context the update is logged and dropped, and the throttle time is left
        // unchanged.
        if (null == msiContext) {
            ApiLog.log("onProgressUpdate msiContext is null");
            return;
        }
        DownloadProgressUpdateEvent event = new DownloadProgressUpdateEvent();
        event.taskId = taskId;
        event.totalBytesReceived = totalBytesReceived;
        event.totalBytesExpectedToReceive = totalBytesExpectedToReceive;
        // The arithmetic is on longs, so the percent is a whole number before it becomes a double:
        // 1 of 3 bytes gives 33, and a zero expected total gives 0.
        event.progress = totalBytesExpectedToReceive == 0 ? 0 : 100 * totalBytesReceived / totalBytesExpectedToReceive;
        long time = SystemClock.elapsedRealtime();
        // The final update always goes out, even if it comes within 100 ms of the last one.
        if (Math.abs(time - lastUpdateTime) > 100 || done) {
            lastUpdateTime = SystemClock.elapsedRealtime();
            String name = "UploadTask.onProgressUpdate".equals(taskType) ? "UploadTask.onProgressUpdate" : "DownloadTask.onProgressUpdate";
            msiContext.dispatchEvent(name, event, taskId);
        }
    }
}
