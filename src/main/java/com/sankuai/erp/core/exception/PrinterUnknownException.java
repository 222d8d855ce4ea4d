/*
 * Checked exception for unclassified printer failures. Its stack-trace field overrides the
 * inherited one, so the wrapping constructor reports the wrapped exception's frames as its own,
 * while the no-argument form keeps the frames captured at construction.
 */
package com.sankuai.erp.core.exception;

/**
 * 未知异常
 *
 */
public class PrinterUnknownException extends Exception {
    private StackTraceElement[] stackTrace;

    public PrinterUnknownException(){
        super();
        this.stackTrace = super.getStackTrace();
    }

    public PrinterUnknownException(Exception e){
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
