/*
 * Reads a file's content as a String while holding a lock whose path is the given tag, by
 * supplying the hooks of ProcessSafeOperateAbstract; both a lock failure and a lock error yield
 * null.
 */
package com.meituan.android.loader.impl;

import java.io.File;

public class ProcessSafeReadFile extends ProcessSafeOperateAbstract<String> {
    private File file;
    private String tag;

    public ProcessSafeReadFile(File file, String tag) {
        this.file = file;
        this.tag = tag;
    }

    @Override
    protected String getLockPath() {
        return tag;
    }

    @Override
    protected String getLockFailureResult() {
        return null;
    }

    @Override
    protected String getLockErrorResult() {
        return null;
    }

    @Override
    protected String doOperate() {
        return FileUtils.readFile(file);
    }
}
