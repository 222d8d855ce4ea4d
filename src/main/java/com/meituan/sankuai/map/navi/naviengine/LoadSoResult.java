/*
 * Holds the outcome of a native library load: a success flag, an integer reason and exception
 * text. Every constructor first sets the defaults (empty string, 0, false) and then overwrites the
 * values it takes. There are no setters, so the values are fixed after construction.
 */
package com.meituan.sankuai.map.navi.naviengine;

import androidx.annotation.Keep;

@Keep
public class LoadSoResult {
    @Keep
    private String exception;
    @Keep
    private int reason;
    @Keep
    private boolean success;

    public LoadSoResult() {
        exception = "";
        reason = 0;
        success = false;
    }

    public LoadSoResult(boolean success) {
        exception = "";
        reason = 0;
        this.success = success;
    }

    public LoadSoResult(boolean success, int reason) {
        exception = "";
        this.reason = 0;
        this.success = success;
        this.reason = reason;
    }

    public LoadSoResult(boolean success, int reason, String exception) {
        this.exception = "";
        this.reason = 0;
        this.success = success;
        this.exception = exception;
        this.reason = reason;
    }

    public String getException() {
        return exception;
    }

    public int getReason() {
        return reason;
    }

    public boolean isSuccess() {
        return success;
    }
}
