/*
 * Carries an error as two strings: errorMessage, which holds stack trace text whenever a Throwable
 * is given, and an optional user-facing detail. hasDetail is true only for the two-argument
 * constructor, even when the detail passed is null. With a null Throwable, errorMessage is the
 * handler's empty trace.
 */
package com.meituan.epassport.base.error;

public class EpassportException extends Exception {
    private String errorMessage;
    private String detail;
    private boolean hasDetail;

    public EpassportException(Throwable throwable, String errorMessage) {
        this.errorMessage = PassportErrorHandler.getStackTraceString(throwable);
        this.detail = errorMessage;
        this.hasDetail = true;
    }

    public EpassportException(String errorMessage) {
        this.errorMessage = errorMessage;
        this.hasDetail = false;
    }

    public EpassportException(Throwable throwable) {
        this.errorMessage = PassportErrorHandler.getStackTraceString(throwable);
        this.hasDetail = false;
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    public String getDetail() {
        return detail;
    }

    public boolean hasDetail() {
        return hasDetail;
    }
}
