package com.meituan.android.downloadmanager.model;

/**
 * Why a download failed or timed out; carries the underlying exception.
 */
public class DownloadException extends Exception {

    private final Exception exception;

    public DownloadException(Exception exception) {
        super(exception);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
