/*
 * Serializable pair of strings, verifyRequestCode and verifyType, plus a secondVerify flag,
 * reached from DataBaseModel through getNeedVerity. The strings start null and secondVerify starts
 * false.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class NeedVerify implements Serializable {

    private String verifyRequestCode;

    private String verifyType;

    /**
     * Plain boolean, so a value that was never set reads as false.
     */
    private boolean secondVerify;

    public String getVerifyRequestCode() {
        return verifyRequestCode;
    }

    public void setVerifyRequestCode(String verifyRequestCode) {
        this.verifyRequestCode = verifyRequestCode;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public boolean isSecondVerify() {
        return secondVerify;
    }

    public void setSecondVerify(boolean secondVerify) {
        this.secondVerify = secondVerify;
    }
}
