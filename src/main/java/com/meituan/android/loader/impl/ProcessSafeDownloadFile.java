/*
 * Runs one download of a URL into a target file as an operation of ProcessSafeOperateAbstract,
 * with the hash itself given as the lock path. doOperate calls DynPigeon.downloadFile and yields
 * its true or false result. The lock-failure and lock-error results are both false unless a
 * subclass overrides isRetryNeeded or isPreloaded.
 */
package com.meituan.android.loader.impl;

import java.io.File;

public class ProcessSafeDownloadFile extends ProcessSafeOperateAbstract {
    private File file;
    private String url;
    private String hash;

    @Override
    protected String getLockPath() {
        return hash;
    }

    public ProcessSafeDownloadFile(String url, File file, String hash) {
        this.url = url;
        this.file = file;
        this.hash = hash;
    }

    @Override
    protected Object getLockFailureResult() {
        return this.isRetryNeeded();
    }

    protected Boolean isRetryNeeded() {
        return false;
    }

    @Override
    protected Object getLockErrorResult() {
        return this.isPreloaded();
    }

    protected Boolean isPreloaded() {
        return false;
    }

    @Override
    protected Object doOperate() {

        return this.downloadFile();
    }

    protected Boolean downloadFile() {
        boolean ret = false;
        try {
            // Any Throwable from the download is caught and dropped, so ret stays false and the
            // caller only sees a failed result.
            ret = DynPigeon.downloadFile(this.url, this.file, true);
        } catch (Throwable e) {
        }
        return ret;
    }
}
