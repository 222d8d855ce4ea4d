package com.dianping.networklog.upload;

import android.text.TextUtils;

import com.dianping.networklog.Logan;

/**
 * One upload of a log request, run on a sender thread: it tells its listener each upload status
 * and, when done, its send callback (10002).
 */
abstract class LogSender implements Runnable {

    interface SendCallback {
        void onStatusChanged(int status);
    }

    protected final LogRequest request;
    protected final UploadRecordStore recordManager = UploadRecordStore.getInstance();
    protected volatile Logan.OnLisenterUploadStatus listener;
    private volatile SendCallback sendCallback;

    LogSender(LogRequest request) {
        this.request = request;
    }

    void setUploadStatusListener(Logan.OnLisenterUploadStatus listener) {
        this.listener = listener;
    }

    void setSendCallback(SendCallback callback) {
        this.sendCallback = callback;
    }

    /**
     * An upload needs its id, which its statuses are told under.
     */
    protected boolean checkRequest(LogRequest request) {
        return !TextUtils.isEmpty(request.requestId);
    }

    protected void finish() {
        SendCallback callback = sendCallback;
        if (callback != null) {
            callback.onStatusChanged(10002);
        }
    }
}
