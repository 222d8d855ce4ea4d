/*
 * Carries a download task's outcome to callers: success and cancelled flags, an optional in-memory
 * body, status code, message, headers, cached flag and any exception. All of these are set once
 * through the Builder and read through getters. DownloadManagerCore's failure results set only
 * code, exception and body, leaving success false and message and headers null.
 */
package com.sankuai.statictunnel.download;

import com.sankuai.statictunnel.common.Header;

/**
 * 下载任务返回的结果
 */
public class TaskResult {
    // 状态
    private boolean success;
    private boolean cancelled;
    // 写到内存
    private byte[] body;
    /**
     * Public and mutable with no builder setter, so it is the only value that can change after
     * build.
     */
    public String extra;
    // 操作返回状态
    private boolean cached;
    private int code;
    private String message;
    private Header headers;
    private Exception exception;

    /**
     * Fields are copied by reference; the body array is not copied, so later changes to the array
     * passed to setBody show through getBody.
     */
    public TaskResult(Builder builder) {
        this.success = builder.success;
        this.body = builder.body;
        this.message = builder.message;
        this.code = builder.code;
        this.cancelled = builder.cancelled;
        this.headers = builder.headers;
        this.cached = builder.cached;
        this.exception = builder.exception;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    public Header getHeaders() {
        return headers;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Any field left unset keeps its Java default: false, 0 or null.
     */
    public static final class Builder {
        private boolean success;
        private byte[] body;
        private String message;
        private int code;
        private boolean cancelled;
        private Header headers;
        private boolean cached;
        private Exception exception;

        public Builder() {
        }

        public TaskResult build() {
            return new TaskResult(this);
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setHeaders(Header headers) {
            this.headers = headers;
            return this;
        }

        public Builder setCached(boolean cached) {
            this.cached = cached;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }
    }
}
