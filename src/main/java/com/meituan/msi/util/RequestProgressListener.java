/*
 * Turns upload byte counts into a ProgressUpdateEvent and dispatches it through the MsiContext,
 * throttled to one event per 100 ms unless done. ProgressRequestBody calls it on every chunk
 * written, and the time of the last dispatch is the only state kept between calls.
 */
package com.meituan.msi.util;

import android.content.Context;
import android.os.SystemClock;

import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.bean.ProgressUpdateEvent;
import com.meituan.msi.log.ApiLog;

public class RequestProgressListener {
    private final String taskType;
    private final String taskId;
    private long lastUpdateTime;

    public RequestProgressListener(String taskType, String taskId, Context context) {
        this.taskType = taskType;
        this.taskId = taskId;
    }

    void updateProgress(long totalBytesSent, long totalBytesExpectedToSend, boolean done, MsiContext msiContext) {
        if (null == msiContext) {
            ApiLog.log("onProgressUpdate msiContext is null");
            return;
        }
        ProgressUpdateEvent event = new ProgressUpdateEvent();
        event.taskId = taskId;
        event.totalBytesSent = totalBytesSent;
        event.totalBytesExpectedToSend = totalBytesExpectedToSend;
        // Long division yields a whole percent: 250 of 1000 bytes gives 25, and a zero total gives
        // 0.
        event.progress = totalBytesExpectedToSend == 0 ? 0 : 100 * totalBytesSent / totalBytesExpectedToSend;
        long time = SystemClock.elapsedRealtime();
        // The done flag bypasses the throttle, so the final event is never skipped.
        if (Math.abs(time - lastUpdateTime) > 100 || done) {
            lastUpdateTime = SystemClock.elapsedRealtime();
            // The event name depends only on taskType, and any value other than the upload name
            // maps to the download name.
            String name = "UploadTask.onProgressUpdate".equals(taskType) ? "UploadTask.onProgressUpdate" : "DownloadTask.onProgressUpdate";
            msiContext.dispatchEvent(name, event, taskId);
        }
    }
}
