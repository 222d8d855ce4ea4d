/*
 * Describes one upload (URL, method, headers, file path, content type, listener and signer) and
 * hands it to an UploadManager; instances are made only through Builder. execute asks the manager
 * to start the task and cancel asks it to cancel; both take effect later on the manager's worker
 * thread. The started and canceled flags are shared with the manager and the UploadRunnable, and
 * the manager reads call when cancelling.
 */
package com.sankuai.statictunnel.upload;

import android.text.TextUtils;

import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.Header;
import com.sankuai.statictunnel.common.SignListener;
import com.sankuai.statictunnel.common.TaskListener;

import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class UploadTask {
    /**
     * started is only touched on the manager's worker thread. canceled is volatile because a pool
     * thread reads it while the worker thread sets it.
     */
    boolean started;
    volatile boolean canceled;
    volatile boolean finished;
    private String url;
    private String filePath;
    private final String method;
    private Header headers;
    private TaskListener listener;
    private String tag;
    private boolean fileUpload;
    private UploadManager manager;
    /**
     * When set, cancelTask cancels this call so that an upload in progress is aborted.
     */
    public Call call;
    private String trackingId;
    private String contentType;
    SignListener signListener;

    private void log(String event, String content) {
        // Relies on manager being non-null, which the constructor ensures.
        STLog.logWarn("Task:" + hashCode() + "|" + url + "|" + "Manager:" + manager.hashCode() + "|" + event + "|"
                + content);
    }

    /**
     * 取消上传任务。
     */
    public void cancel() {
        STLog.logWarn("Task:" + this.hashCode() + " is trying to be canceled.");
        // Returns at once; the flag is set and the call cancelled later, on the manager's worker
        // thread.
        manager.cancelTask(this);
    }

    /**
     * 执行上传任务。
     */
    public void execute() {
        // With no listener, the task is never started and no callback of any kind fires.
        if (listener == null) {
            STLog.logWarn("url" + url + "taskListener is null, task finished.");
            return;
        }
        log("async", fileUpload ? filePath : "byte[]");
        manager.startTask(UploadTask.this);
    }

    @Override
    public String toString() {
        return "{url:" + url +
                "method:" + method +
                "header:" + headers +
                "uploadManager:" + manager +
                "}";
    }

    private UploadTask(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.tag = builder.tag;
        this.listener = builder.listener;
        this.filePath = builder.filePath;
        // fileUpload is true for any non-empty path; here it only changes what execute logs.
        if (!TextUtils.isEmpty(filePath)) {
            fileUpload = true;
        }
        if (builder.manager != null) {
            this.manager = builder.manager;
        } else {
            // Without an explicit manager, the shared instance is used; if that instance already
            // exists, this fresh TunnelConfig is ignored.
            this.manager = UploadManager.getInstance(new TunnelConfig());
        }
        this.trackingId = builder.trackingId;
        this.contentType = builder.contentType;
        if (builder.signListener != null) {
            this.signListener = builder.signListener;
        }
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public Header getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public String getTag() {
        return tag;
    }

    public TaskListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public boolean isFileUpload() {
        return fileUpload;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private String url;
        /**
         * The method defaults to PUT, which sends the raw file; POST switches to a multipart form
         * body.
         */
        private String method = "PUT";
        /**
         * The built task receives this same Header object, so headers added after build, or
         * several tasks built from one Builder, share it.
         */
        private Header headers = new Header();
        private TaskListener listener;
        private String tag;
        private UploadManager manager;
        private String trackingId;
        private String filePath;
        private String contentType;
        private SignListener signListener;

        /**
         * @param header may be null
         */
        public Builder addHeaders(Map<String, String> header) {
            // A null map adds nothing.
            if (header == null) {
                return this;
            }
            Set<String> keys = header.keySet();
            for (String key : keys) {
                headers.add(key, header.get(key));
            }
            return this;
        }

        public UploadTask build() {
            return new UploadTask(this);
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder trackingId(String trackingId) {
            this.trackingId = trackingId;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder addHeader(String headerKey, String headerValue) {
            this.headers.add(headerKey, headerValue);
            return this;
        }

        public Builder signListener(SignListener signListener) {
            this.signListener = signListener;
            return this;
        }

        /**
         * manager相当于一个executor，不设置就给个默认的
         */
        public Builder manager(UploadManager manager) {
            this.manager = manager;
            return this;
        }

        public Builder listener(TaskListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

    }
}
