/*
 * Deletes a file or directory tree while holding an exclusive lock on the file at path, so
 * cooperating processes using that lock path do not delete at the same time.
 */
package com.meituan.android.loader.impl;

import java.io.File;

class ProcessSafeDeleteFile extends ProcessSafeOperateAbstract<Boolean> {
    private File file;
    private String path;

    public ProcessSafeDeleteFile(File file, String path) {
        this.file = file;
        this.path = path;
    }

    @Override
    protected Boolean doOperate() {
        if (this.file.exists()) {
            return !this.file.isDirectory() ? this.file.delete() : FileUtils.deleteFile(this.file);
        } else {
            return true;
        }
    }

    @Override
    protected String getLockPath() {
        return this.path;
    }

    /**
     * Lock failures and lock errors both report false, the same as a failed delete, so callers
     * cannot tell them apart.
     */
    @Override
    protected Boolean getLockFailureResult() {
        return false;
    }

    @Override
    protected Boolean getLockErrorResult() {
        return false;
    }
}
