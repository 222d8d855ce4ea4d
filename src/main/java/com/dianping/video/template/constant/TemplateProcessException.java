/*
 * Unchecked exception that carries one of the TemplateErrorCode values and, optionally, a wrapped
 * Throwable. It turns into a TaskState whose text is this exception's toString output.
 */
package com.dianping.video.template.constant;

import com.dianping.video.monitor.TaskState;
import com.dianping.video.util.CommonUtil;

public class TemplateProcessException extends RuntimeException {
    private int errorCode;
    private Throwable delegateException;

    public TemplateProcessException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;

    }

    @Override
    public String toString() {
        // Without a wrapped exception the text shows the message; with one it shows that
        // exception's full stack trace as text instead.
        if (delegateException == null) {
            return "TemplateProcessException{" +
                    "errorCode=" + errorCode +
                    ", errorMsg=" + getMessage() +
                    '}';
        }
        return "TemplateProcessException{" +
                "errorCode=" + errorCode +
                ", delegateException=" + CommonUtil.stackTraceToString(delegateException) +
                '}';
    }

    public TemplateProcessException(int errorCode, Throwable delegateException) {
        // The wrapped exception is kept in its own field rather than passed as the cause, so
        // getCause stays null; it must be non-null because its message is read here.
        super(delegateException.getMessage());
        this.errorCode = errorCode;
        this.delegateException = delegateException;
    }

    public int getErrorCode() {
        return errorCode;
    }


    /**
     * The state's text comes from toString, so it includes the wrapped stack trace when there is
     * one.
     */
    public TaskState toTaskState() {
        return new TaskState(errorCode,toString());
    }

}
