/*
 * Checked exception for print-job build failures. It keeps its own stack-trace array, so wrapping
 * another exception makes getStackTrace return the wrapped exception's frames rather than the
 * frames of this exception's creation.
 */
package com.sankuai.erp.core.exception;

/**
 * 打印任务转换异常类
 */
public class JobBuildException extends Exception {

    private StackTraceElement[] stackTrace;

    public JobBuildException() {
        super();
        this.stackTrace = super.getStackTrace();
    }

    public JobBuildException(Exception e) {
        super(e);
        this.setStackTrace(e.getStackTrace());
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    @Override
    public void setStackTrace(StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
    }
}
