/*
 * Describes one download and how to run it. The Builder collects the URL, method (GET unless
 * changed), headers, sign listener, path, priority, listener and manager, and the private
 * constructor fills defaults. Without a manager, one comes from DownloadManager.getInstance with a
 * new TunnelConfig, and that manager's config decides whether the URL is rewritten by
 * Utils.toHttpsUrl. executeAsync hands the task to the manager and returns, while executeSync
 * blocks in downloadSync and returns its TaskResult. The package-private fields priorityValue,
 * createdTime, path and signListener are read directly by DownloadManagerCore, the queue or the
 * comparator.
 */
package com.sankuai.statictunnel.download;

import android.text.TextUtils;

import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.Tunnel.TunnelConfig;
import com.sankuai.statictunnel.common.Header;
import com.sankuai.statictunnel.common.SignListener;
import com.sankuai.statictunnel.common.TaskListener;
import com.sankuai.statictunnel.utils.Utils;

/**
 * 下载任务
 */
public class DownloadTask {

    /**
     * Passed as the request's write path by DownloadManagerCore.buildRequest, and set through
     * Builder.setPath.
     */
    String path;
    boolean finished;

    private boolean hasFilePath;
    private TaskPriority priority = TaskPriority.NORMAL;
    /**
     * Numeric form of priority, fixed at construction; the queue and comparator read this value
     * rather than priority.
     */
    int priorityValue;
    private String url;

    private final String method;
    private Header headers;
    private String destination;
    private DownloadManager manager;
    private String filePath;
    private String tag;

    private TaskListener listener;
    SignListener signListener;

    boolean canceled;
    volatile boolean running;
    /**
     * Construction time in milliseconds; TaskComparator uses it to order tasks of equal priority.
     */
    final long createdTime;

    private DownloadTask(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.destination = builder.destination;
        this.listener = builder.listener;
        this.filePath = builder.filePath;
        // hasFilePath is true only for a non-empty filePath, and it picks the return type shown in
        // the start log.
        if (!TextUtils.isEmpty(filePath)) {
            hasFilePath = true;
        }

        if (builder.manager != null) {
            this.manager = builder.manager;
        } else {
            this.manager = DownloadManager.getInstance(new TunnelConfig());
        }

        // The rewrite depends on the chosen manager's config, so it must run after the manager is
        // resolved.
        if (manager.config.isHttpToHttps() ) {
            this.url = Utils.toHttpsUrl(url);
        }

        this.tag = builder.tag;

        this.path = builder.path;
        if (builder.signListener != null) {
            this.signListener = builder.signListener;
        }
        // Without an explicit priority, NORMAL's value of 1 is used.
        if (builder.priority != null) {
            priorityValue = builder.priority.getValue();
            priority = builder.priority;
        } else {
            priorityValue = priority.getValue();
        }

        this.createdTime = System.currentTimeMillis();
    }

    /**
     * 取消下载任务
     */
    public void cancel() {
        STLog.logWarn("Task:" + hashCode() + " is trying to be canceled.");
        // Cancellation is handled entirely by the manager.
        manager.cancelTask(this);
    }

    /**
     * 异步执行下载任务
     */
    public void executeAsync() {
        // Asynchronous results go to the listener, so a task without one is dropped after a
        // warning and never reaches the manager.
        if (listener == null) {
            STLog.logWarn("url" + url + "taskListener is null, task finished.");
            return;
        }
        logStart("async", hasFilePath ? filePath : "byte[]");
        manager.download(this);
    }

    /**
     * 同步执行下载任务
     */
    public TaskResult executeSync() {
        logStart("sync", hasFilePath ? filePath : "byte[]");
        // Blocks the calling thread until the manager returns a result.
        TaskResult blockingResult = manager.downloadSync(this);
        return blockingResult;
    }

    /**
     * 打印下载任务开始执行日志
     */
    private void logStart(String type, String returnType) {
        STLog.logWarn("task:" + hashCode() + ";download type:" + type + ";return type:" + returnType + ";priority:" + priorityValue + " download start");
    }


    public String getTag() {
        return tag;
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
    public String getDestination() {
        return destination;
    }
    public TaskListener getListener() {
        return listener;
    }

    public TaskPriority getPriority() {
        return priority;
    }

    public String getUrl() {
        return url;
    }
    public boolean isFinished() {
        return finished;
    }

    public boolean hasFilePathSet() {
        return hasFilePath;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    void setListener(TaskListener taskListener) {
        this.listener = taskListener;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private Header headers;
        private String destination;
        private DownloadManager manager;
        private String path;
        private SignListener signListener;
        private String filePath;
        private String tag;
        private TaskListener listener;
        private TaskPriority priority;

        public Builder() {
            headers = new Header();
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }
        /**
         * noCache and onlyIfCached each call Header.add with the same name, so calling both issues
         * two adds; how those values combine is up to Header.
         */
        public Builder noCache() {
            headers.add("cache-control", "no-cache");
            return this;
        }
        public Builder onlyIfCached() {
            headers.add("cache-control", "only-if-cached");
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }
        public Builder setPath(String path) {
            this.path = path;
            return this;
        }
        public Builder setManager(DownloadManager manager) {
            this.manager = manager;
            return this;
        }
        public Builder setPriority(TaskPriority priority) {
            this.priority = priority;
            return this;
        }
        public Builder setDestination(String destination) {
            this.destination = destination;
            return this;
        }
        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }
        public Builder setSignListener(SignListener signListener) {
            this.signListener = signListener;
            return this;
        }
        public Builder setListener(TaskListener listener) {
            this.listener = listener;
            return this;
        }
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    public enum TaskPriority {
        /**
         * Values rise with urgency from 0 to 2, and the queue and comparator compare these
         * numbers.
         */
        LOW(0, "low"), NORMAL(1, "normal"), HIGH(2, "high");

        private Integer value;
        private String name;

        TaskPriority(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The value is a boxed Integer, but callers compare it with ==, with the int field
         * priorityValue on the other side, which unboxes it, so the comparison is by value.
         */
        public Integer getValue() {
            return value;
        }
    }
}
