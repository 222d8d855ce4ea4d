/*
 * Writes a String to a file while holding a lock whose path is the given tag, through the
 * ProcessSafeOperateAbstract hooks; the result is true after the write, false on lock failure or
 * lock error.
 */
package com.meituan.android.loader.impl;

import java.io.File;

public class ProcessSafeWriteFile extends ProcessSafeOperateAbstract<Boolean> {
    private File file;
    private String content;
    private String tag;


    public ProcessSafeWriteFile(File file, String content, String tag) {
        this.file = file;
        this.content = content;
        this.tag = tag;
    }

    @Override
    protected Boolean doOperate() {
        FileUtils.writeFile(file, content);
        // True is returned whenever writeFile returns normally, so this result reports that the
        // lock was taken, not what the write achieved.
        return true;
    }

    @Override
    protected String getLockPath() {
        return tag;
    }

    @Override
    protected Boolean getLockFailureResult() {
        return false;
    }

    @Override
    protected Boolean getLockErrorResult() {
        return false;
    }
}
