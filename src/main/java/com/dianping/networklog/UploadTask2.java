/*
 * Abstract Runnable base for upload work. It holds the request together with the LogStorage and
 * UploadConfig singletons, and gives subclasses helpers for computing a file digest and for
 * reporting results to an optional error callback and status listener.
 */
package com.dianping.networklog;

import com.dianping.networklog.util.FileUtils2;

import java.io.File;

abstract class UploadTask2 implements Runnable {

    interface UploadCallback {
        void onError(int error);
    }

    protected LogUploadRequest request;
    protected LogStorage storage;
    protected UploadConfig uploader;
    protected UploadCallback uploadCallback;
    private Logan.OnLisenterUploadStatus uploadStatusListener;

    public UploadTask2(LogUploadRequest request) {
        this(request, LogStorage.getInstance(), UploadConfig.getInstance());
    }

    private UploadTask2(LogUploadRequest request, LogStorage storage, UploadConfig uploader) {
        this.request = request;
        this.storage = storage;
        this.uploader = uploader;
    }

    protected String getFileDigest(File file) {
        return FileUtils2.digest(file);
    }

    protected void notifyFailure() {
        // Reads the field once so the null check and the call use the same callback; failures are
        // always reported with code 10002.
        UploadCallback callback = this.uploadCallback;
        if (callback != null) {
            callback.onError(10002);
        }
    }

    void setUploadStatusListener(Logan.OnLisenterUploadStatus uploadStatusListener) {
        this.uploadStatusListener = uploadStatusListener;
    }

    void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    void notifyUploadStatus(String cmd, int status) {
        // Does nothing until a listener has been set; reading the field once keeps the check and
        // the call on the same listener.
        Logan.OnLisenterUploadStatus listener = this.uploadStatusListener;
        if (listener != null) {
            listener.onLisenterUploadLogStatus(cmd, status);
        }
    }
}
