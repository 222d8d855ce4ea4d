package com.meituan.epassport.base.login.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * What every login request carries besides its credentials: whether it answers a second check,
 * and that check's request and response codes.
 */
@Keep
public class BaseInfoNew implements Serializable {
    private final boolean secondVerify;
    private final String requestCode;
    private final String responseCode;

    public BaseInfoNew(boolean secondVerify, String requestCode, String responseCode) {
        this.secondVerify = secondVerify;
        this.requestCode = requestCode;
        this.responseCode = responseCode;
    }

    public boolean isSecondVerify() {
        return secondVerify;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public String getResponseCode() {
        return responseCode;
    }
}
