/*
 * Base for Boolean operations that run under a lock file given at construction; subclasses supply
 * only doOperate, and any lock or operation failure yields false.
 */
package com.meituan.android.loader.impl;

public abstract class ProcessSafeOperate extends ProcessSafeOperateAbstract<Boolean> {
    private String lockPath;

    public ProcessSafeOperate(String lockPath) {
        this.lockPath = lockPath;
    }

    @Override
    protected String getLockPath() {
        return this.lockPath;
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
